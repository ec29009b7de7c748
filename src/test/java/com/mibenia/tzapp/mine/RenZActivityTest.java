/*
 * Drives the identity verification screen from start to end. The test types name, ID, amount and
 * card, looks up the card's bank, submits, and lets the payment activity come back paid or unpaid.
 * Results are checked in the UI and on the in-process test server: first-recharge state, balance,
 * stored card and ID, and whether buying is allowed. Helpers reset toasts right before each click
 * so the latest toast belongs to that action. The bank lookup needs the supported-bank list first,
 * and open waits for that list.
 */
package com.mibenia.tzapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ImageView;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.mibenia.tzapp.R;

public class RenZActivityTest extends PayTestBase {

	/** Opens the screen and waits for the supported banks, which the card lookup is checked against. */
	private static RenZActivity open() throws Exception {
		RenZActivity renz = start(RenZActivity.class);
		// banklist is private to RenZActivity, so reflection reads it to tell when the supported
		// banks have loaded.
		Field list = RenZActivity.class.getDeclaredField("banklist");
		list.setAccessible(true);
		waitFor("the supported banks", () -> {
			try {
				// Evaluated on each poll; after setAccessible the access exception is not
				// expected, so it is turned into an AssertionError.
				return !((List<?>) list.get(renz)).isEmpty();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return renz;
	}

	/** Types the card number and asks for its bank. */
	private static void card(RenZActivity renz, String card) {
		type(renz, R.id.renz_activity_et_banknum, card);
		// Reset between typing and clicking so that any toast from the bank lookup is the only one
		// seen.
		ShadowToast.reset();
		click(renz, R.id.renz_activity_tv_bank);
	}

	private static void fill(RenZActivity renz, String name, String id, String money) {
		type(renz, R.id.renz_activity_et_name, name);
		type(renz, R.id.renz_activity_et_idcard, id);
		type(renz, R.id.renz_activity_et_czmoney, money);
	}

	private static void submit(RenZActivity renz) {
		ShadowToast.reset();
		click(renz, R.id.renz_activity_bt_sure);
	}

	@Test
	public void verificationWithPaidFirstRechargeOpensBuying() throws Exception {
		String phone = "13900000801", token = signedIn(phone);
		RenZActivity renz = open();
		fill(renz, NAME, ID, "50");
		card(renz, CARD);
		// The field groups the 19 digits in fours, which leaves three at the end.
		assertEquals("6222 0202 0000 1234 567", text(renz, R.id.renz_activity_et_banknum));
		waitFor("the card's bank", () -> renz.findViewById(R.id.renz_activity_tv_bank).getVisibility() == View.GONE);
		assertEquals("中国工商银行", text(renz, R.id.renz_activity_tv_bankn));
		waitImage((ImageView) renz.findViewById(R.id.renz_activity_iv_bankimg));
		// Before a paid first recharge, isRechargeOK answers -2, and in the unpaid test buy
		// answers -3; after paying 50 the state is 1 and buying works.
		assertEquals("-2", call("isRechargeOK", "token", token).getString("state"));

		submit(renz);
		pay(renz, true);
		// The token handed to the payment activity is the trade number the server recorded for
		// this phone.
		assertEquals(server.lastTradeNo(phone), BaofooPayActivity.lastToken);
		assertTrue(renz.isFinishing());
		CZWinActivity win = next(renz, CZWinActivity.class);
		assertEquals("50", text(win, R.id.czwin_activity_tv_money));

		assertEquals("1", call("isRechargeOK", "token", token).getString("state"));
		assertEquals(50.0, balance(phone), 0);
		assertEquals("1", call("buy", "tokenId", token, "pid", "101", "tel", phone, "money", "50").getString("state"));
	}

	@Test
	public void unpaidFirstRechargeLeavesTheUserUnverified() throws Exception {
		String phone = "13900000802", token = signedIn(phone);
		RenZActivity renz = open();
		fill(renz, NAME, ID, "100");
		card(renz, CARD);
		waitFor("the card's bank", () -> renz.findViewById(R.id.renz_activity_tv_bank).getVisibility() == View.GONE);
		submit(renz);
		pay(renz, false);
		// An unpaid result keeps this screen open, starts nothing, and leaves the balance at 0.
		assertFalse(renz.isFinishing());
		assertNull(shadowOf(renz).getNextStartedActivity());
		assertEquals("-2", call("isRechargeOK", "token", token).getString("state"));
		assertEquals(0.0, balance(phone), 0);
		assertEquals("-3", call("buy", "tokenId", token, "pid", "101", "tel", phone, "money", "50").getString("state"));
	}

	@Test
	public void loneDecimalPointAsksForTheMinimumAndTheIdentityIsPosted() throws Exception {
		String phone = "13900000803";
		signedIn(phone);
		RenZActivity renz = open();
		// A lone "." as the amount gets the minimum-amount toast instead of an error; retyping 50
		// then gets through to payment.
		fill(renz, NAME, ID, ".");
		card(renz, CARD);
		waitFor("the card's bank", () -> renz.findViewById(R.id.renz_activity_tv_bank).getVisibility() == View.GONE);
		submit(renz);
		assertEquals("最小充值金额为50元", ShadowToast.getTextOfLatestToast());

		type(renz, R.id.renz_activity_et_czmoney, "50");
		submit(renz);
		pay(renz, false);
		// The server stores the card and ID at submit, even though the payment was not completed.
		assertEquals(CARD, server.user(phone).get("bankcard"));
		assertEquals(ID, server.user(phone).get("idcard"));
		// the name, ID and card number go in the requests' bodies, none in an address
		posted("GetbankBelong");
		posted("checkinfo");
	}

	@Test
	public void refusedEntriesAndBoundCardOrId() throws Exception {
		// The first user takes CARD and ID, so the second user's later submits hit the
		// already-bound refusals.
		verifiedWithCard("13900000811", "50");
		signedIn("13900000812");
		RenZActivity renz = open();
		// With an empty form, the name is the first field checked.
		submit(renz);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		fill(renz, "李四", "440304199001011233", "50");
		card(renz, "6234560000000001"); // a bank that is not supported
		toast("暂不支持该银行");
		assertEquals("暂不支持该银行", text(renz, R.id.renz_activity_tv_bank));
		submit(renz);
		// Submitting after a failed lookup asks for the bank first, so no request goes to the
		// server.
		assertEquals("请获取所属银行", ShadowToast.getTextOfLatestToast());
		card(renz, "9999000000000000"); // no bank known
		toast("暂未获取银行卡类型");

		card(renz, CARD); // the card of the verified user
		waitFor("the card's bank", () -> renz.findViewById(R.id.renz_activity_tv_bank).getVisibility() == View.GONE);
		type(renz, R.id.renz_activity_et_idcard, "440304199001011234");
		submit(renz);
		assertEquals("请输入有效身份证号", ShadowToast.getTextOfLatestToast());
		fill(renz, "李", "440304199001011233", "50");
		submit(renz);
		assertEquals("请输入正确姓名", ShadowToast.getTextOfLatestToast());
		// 49.9 is still below the 50 minimum.
		fill(renz, "李四", "440304199001011233", "49.9");
		submit(renz);
		assertEquals("最小充值金额为50元", ShadowToast.getTextOfLatestToast());
		type(renz, R.id.renz_activity_et_czmoney, "50");
		submit(renz);
		// All local checks pass here; the server refuses because the first user already bound this
		// card.
		toast("卡号已被绑定");

		card(renz, "6222020200007654321");
		waitFor("the card's bank", () -> renz.findViewById(R.id.renz_activity_tv_bank).getVisibility() == View.GONE);
		// A fresh card number, but paired with the first user's ID, so the server refuses the ID
		// instead.
		type(renz, R.id.renz_activity_et_idcard, ID); // the ID of the verified user
		submit(renz);
		toast("身份证已被绑定");
		// None of the refusals started the payment activity.
		assertNull(shadowOf(renz).getNextStartedActivity());
	}
}
