/*
 * Tests the recharge and withdraw screen, with the mode chosen by the "title" extra, and the web
 * page screen. Each money test seeds a verified user with a balance, opens the screen, waits for
 * the balance text, and then types amounts and confirms. Recharges go through the payment activity
 * via pay. Withdrawals go through an SMS-code dialog followed by a result dialog. Outcomes are
 * checked on screen and in the test server's user record. The last test checks that the web screen
 * loads the given address with JavaScript on and registers itself as the "android" bridge.
 */
package com.mibenia.tzapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Dialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.HttpUtil;

public class TXCZActivityTest extends PayTestBase {

	/** Opens the screen with the title the app passes and waits for the balance and card. */
	private static TXCZActivity open(String title, String balance) {
		TXCZActivity txcz = start(TXCZActivity.class, "title", title);
		// The balance loads asynchronously, and the wait is for the exact two-decimal text.
		waitFor("the balance", () -> text(txcz, R.id.txcz_activity_tv_money).equals(balance));
		return txcz;
	}

	private static void sure(TXCZActivity txcz) {
		ShadowToast.reset();
		click(txcz, R.id.txcz_activity_bt_sure);
	}

	/** In the SMS dialog: asks for a code, types the given one (null: the one sent) and confirms. */
	private String sms(String phone, String code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A code is requested first so the server holds one, which server.lastCode then reads.
		dialog.findViewById(R.id.txcz_dialog_tv_getcode).performClick();
		toast("验证码发送成功,请注意查看");
		String sent = server.lastCode(phone);
		// Reset after the send toast so the result of the confirm is the next toast seen.
		ShadowToast.reset();
		((android.widget.EditText) dialog.findViewById(R.id.txcz_dialog_et_code)).setText(code == null ? sent : code);
		dialog.findViewById(R.id.txcz_dialog_bt_sure).performClick();
		// Runs the main-thread work that was posted, so the confirm's outcome is shown before the
		// caller checks.
		ShadowLooper.idleMainLooper();
		return sent;
	}

	private static void waitSureDialog(String title) {
		waitFor(title, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The latest dialog may still be the SMS dialog, which has no title view, so the null
			// check guards the text read.
			return d.isShowing() && d.findViewById(R.id.txczsure_dialog_tv_title) != null
					&& title.equals(text(d, R.id.txczsure_dialog_tv_title));
		});
	}

	@Test
	public void rechargePaidRaisesTheBalance() throws Exception {
		String phone = "13900000831";
		verifiedWithCard(phone, "50");
		TXCZActivity txcz = open("充值", "50.00");
		assertEquals("中国工商银行", text(txcz, R.id.txcz_activity_tv_bankname));
		// Only the last three card digits are shown, after four masked groups.
		assertEquals("**** **** **** **** 567", text(txcz, R.id.txcz_activity_tv_banknum));
		assertEquals("充值限额：单笔5万，单日5万", text(txcz, R.id.txcz_activity_tv_text));
		assertEquals(View.INVISIBLE, txcz.findViewById(R.id.txcz_activity_linear).getVisibility());
		waitImage((ImageView) txcz.findViewById(R.id.txcz_activity_iv_banklogo));

		type(txcz, R.id.txcz_activity_et_money, "100");
		sure(txcz);
		pay(txcz, true);
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals("恭喜您!充值成功!", text(done, R.id.txczsure_dialog_tv_title));
		// The paid 100 is added to the earlier 50, giving 150 on screen and on the server.
		assertEquals("本次充值实际到账100元", text(done, R.id.txczsure_dialog_tv_msg));
		assertEquals("150.00", text(txcz, R.id.txcz_activity_tv_money));
		assertEquals(150.0, balance(phone), 0);
		// This button closes the result and finishes the screen.
		done.findViewById(R.id.txczsure_dialog_bt_zdl).performClick();
		assertTrue(txcz.isFinishing());
	}

	@Test
	public void rechargeRefusedOrUnpaidLeavesTheBalance() throws Exception {
		String phone = "13900000832";
		verifiedWithCard(phone, "50");
		TXCZActivity txcz = open("充值", "50.00");
		type(txcz, R.id.txcz_activity_et_money, "49");
		sure(txcz);
		// Below 50 the recharge is refused locally, before any payment starts.
		assertEquals("单笔最小充值金额为50元", ShadowToast.getTextOfLatestToast());

		type(txcz, R.id.txcz_activity_et_money, "100");
		sure(txcz);
		pay(txcz, false);
		// The unpaid result shows the cancel toast and leaves the balance at 50.
		assertEquals("充值取消", ShadowToast.getTextOfLatestToast());
		assertEquals("50.00", text(txcz, R.id.txcz_activity_tv_money));
		assertEquals(50.0, balance(phone), 0);

		// A second user with no card bound; confirming a recharge gets the server's ID-or-card
		// refusal.
		signedIn("13900000833"); // no card bound
		TXCZActivity nocard = start(TXCZActivity.class, "title", "充值");
		type(nocard, R.id.txcz_activity_et_money, "100");
		sure(nocard);
		toast("身份证或银行卡不正确");
	}

	@Test
	public void withdrawWithSmsCodeLowersTheBalance() throws Exception {
		String phone = "13812341234", token = verifiedWithCard(phone, "100");
		TXCZActivity txcz = open("提现", "100.00");
		assertEquals(View.VISIBLE, txcz.findViewById(R.id.txcz_activity_linear).getVisibility());
		type(txcz, R.id.txcz_activity_et_money, "65.01");
		// The asserted values are: 65.01 gives fee 2.00 and 63.01 received, 5 gives 0.00 received,
		// and 60 gives 58.00.
		assertEquals("2.00", text(txcz, R.id.txcz_activity_tv_sxf));
		assertEquals("63.01", text(txcz, R.id.txcz_activity_tv_sjdz));
		type(txcz, R.id.txcz_activity_et_money, "5");
		assertEquals("0.00", text(txcz, R.id.txcz_activity_tv_sjdz));
		type(txcz, R.id.txcz_activity_et_money, "60");
		assertEquals("58.00", text(txcz, R.id.txcz_activity_tv_sjdz));

		sure(txcz);
		// The phone shown in the dialog keeps its first three and last four digits.
		assertEquals("验证码将发送至手机138****1234", text(ShadowDialog.getLatestDialog(), R.id.txcz_dialog_tv_tel));
		sms(phone, null);
		waitSureDialog("恭喜您!提现申请成功!");
		assertEquals("预计 24小时 内到账", text(ShadowDialog.getLatestDialog(), R.id.txczsure_dialog_tv_msg));
		// 100 minus the 60 withdrawn leaves 40, and exactly one cash-out record of 60.00 exists.
		assertEquals("40.00", text(txcz, R.id.txcz_activity_tv_money));
		assertEquals(40.0, balance(phone), 0);
		JSONObject records = call("GetCashoutRecords", "tokenId", token).getJSONObject("data");
		assertEquals(1, records.getJSONArray("list").size());
		assertEquals("60.00", records.getJSONArray("list").getJSONObject(0).getString("money"));
	}

	@Test
	public void withdrawRefusedBelowMinimumAboveBalanceOrWrongCode() throws Exception {
		String phone = "13900000834", token = verifiedWithCard(phone, "100");
		TXCZActivity txcz = open("提现", "100.00");
		type(txcz, R.id.txcz_activity_et_money, "49");
		sure(txcz);
		assertEquals("单笔最少提现金额为50元", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		type(txcz, R.id.txcz_activity_et_money, "500");
		// Typing more than the balance resets the field to the balance, written as "100.0", and
		// shows the maximum toast.
		assertEquals("100.0", text(txcz, R.id.txcz_activity_et_money));
		assertEquals("已是最大提现金额", ShadowToast.getTextOfLatestToast());

		type(txcz, R.id.txcz_activity_et_money, "60");
		sure(txcz);
		String sent = server.lastCode(phone);
		// Picks a six-digit code that surely differs from the one the server sent.
		sms(phone, "000000".equals(sent) ? "111111" : "000000");
		toast("验证码错误,请重新输入");
		assertEquals(100.0, balance(phone), 0);

		// the money goes elsewhere meanwhile: the server refuses what the screen still shows
		assertEquals("1", call("buy", "tokenId", token, "pid", "101", "tel", phone, "money", "100").getString("state"));
		// The screen still shows 100.00, so the local checks pass and only the server refuses the
		// withdrawal.
		type(txcz, R.id.txcz_activity_et_money, "100");
		sure(txcz);
		sms(phone, null);
		toast("可用余额不足");
		assertEquals("100.00", text(txcz, R.id.txcz_activity_tv_money));
		// Neither the wrong code nor the refused withdrawal recorded a withdrawal on the server.
		assertEquals(0, server.user(phone).get("withdrawals"));
	}

	@Test
	public void webPageLoadsAndItsScriptBridgeClosesIt() throws Exception {
		// The page address is built on HttpUtil.URL, the same base that the app's requests use.
		String url = HttpUtil.URL + "web/1.html";
		TXCZWebActivity web = start(TXCZWebActivity.class, "title", "充值", "bfurl", url);
		assertEquals("充值", text(web, R.id.txczweb_activity_tv_title));
		WebView view = (WebView) web.findViewById(R.id.txczweb_activity_webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(url, shadow.getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		Object android = shadow.getJavascriptInterface("android");
		// The activity object itself is registered as the script bridge.
		assertSame(web, android);
		Method showToast = android.getClass().getMethod("showToast");
		// Without this annotation, page script cannot call the method on current Android versions.
		assertNotNull(showToast.getAnnotation(JavascriptInterface.class));
		assertFalse(web.isFinishing());
		showToast.invoke(android);
		// Runs any work that showToast posted before checking that the screen is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(web.isFinishing());
	}
}
