/*
 * Drives the two bid screens against the server and checks both what the user sees and what the
 * server then records. ready opens the loan detail page and sure opens the confirm-bid page, and
 * each waits until the page's asynchronous loads have filled its fields. bid fills the amount and
 * presses the bid button, and pay finishes a payment started for result by handing the payment
 * activity's result back to the page. Figures for loan 201 run through several tests: 50000 in all
 * with 20000 already bid leaves 30000 open. The payment activity's static paid flag is shared by
 * all tests and is reset after each one.
 */
package com.mibenia.tzapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.mine.RenZActivity;
import com.mibenia.tzapp.mine.TXCZActivity;

/** Bidding from the loan detail and from the confirm-bid screen, with the rules they rest on. */
public class BidTest extends AppTestBase {

	/**
	 * Runs after every test, so a test that switches the payment to succeed cannot leave later
	 * tests paying successfully.
	 */
	@After
	public void unpaid() {
		BaofooPayActivity.setPaidForTest(false);
	}

	/** The detail page once details, balance and verification state have come. */
	static TBMsgActivity1 ready(String pid, String balance) {
		// Clears the stored verification state first; otherwise a value left by an earlier page
		// would satisfy the wait below before this page's own answer arrives.
		RuntimeEnvironment.getApplication().getSharedPreferences("renz", Context.MODE_PRIVATE).edit().clear().commit();
		TBMsgActivity1 a = LoanDetailTest.detail(pid);
		// The balance label wraps the amount in the page's own text, so balance must be passed
		// with two decimals, as "1000.00".
		waitFor("the balance", () -> text(a, R.id.tbmsg1_activity_tv_yue).equals("(余额" + balance + "元)"));
		waitFor("the verification state", () -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("renz", Context.MODE_PRIVATE).getString("renz", null) != null);
		return a;
	}

	/**
	 * What follows the press depends on sign-in, verification and balance: login, verification, a
	 * dialog or a toast. Callers check which one came.
	 */
	static void bid(Activity a, String money) {
		((EditText) a.findViewById(R.id.tbmsg1_activity_et_money)).setText(money);
		click(a, R.id.tbmsg1_activity_bt_tb);
	}

	@Test
	public void bidFromLoanDetail() throws Exception {
		// A balance of 1000 covers the 500 bid, so the confirm dialog appears rather than the
		// top-up dialog.
		String token = verified("13900000011", "1000");
		TBMsgActivity1 a = ready("201", "1000.00");
		bid(a, "500");
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.surebuy_dialog_bt_sure) != null);
		clickInDialog(R.id.surebuy_dialog_bt_sure);
		// A successful bid opens BuyCZtivity and finishes the detail page.
		next(a, BuyCZtivity.class);
		assertTrue(a.isFinishing());

		// The server takes the bid from the balance, 1000 - 500 = 500, and the loan's open amount
		// drops from 30000 to 29500.
		assertEquals(500.0, (Double) server.user("13900000011").get("balance"), 0.001);
		assertEquals("29500.00", call("GetLiCaiListDetail", "productId", "201").getJSONObject("data").getString("disMoney"));
		// The newest bidder comes first on page 1, with the phone number masked to its first three
		// and last four digits.
		JSONObject first = call("GetBidder", "productId", "201", "page", "1").getJSONArray("data").getJSONObject(0);
		assertEquals("139****0011", first.getString("Bidder"));
		assertEquals("500.00", first.getString("money"));
		// The bid also appears, with its amount, in the user's own list of type 1.
		JSONArray mine = call("GetBuyingOrhad2", "tokenId", token, "type", "1", "page", "1").getJSONObject("data").getJSONArray("list");
		assertEquals("201", mine.getJSONObject(0).getString("productId"));
		assertEquals("500.00", mine.getJSONObject(0).getString("totalMoney"));
	}

	@Test
	public void bidRefusalsAndLoanStates() throws Exception {
		// signed out: the bid asks for the login
		TBMsgActivity1 a = LoanDetailTest.detail("201");
		bid(a, "100");
		// Signed out, the bid goes to the login screen, and that start carries no extras.
		assertNull(started(a, LoginActivity.class).getExtras());

		// signed in, not verified: verification
		signedIn("13900000012");
		// A signed-in user who is not verified still gets a balance, here 0.00, before the bid
		// sends them to verification.
		a = ready("201", "0.00");
		bid(a, "100");
		assertNull(started(a, RenZActivity.class).getExtras());

		// verified: the amount rules, then a short balance offers the top-up
		String other = verified("13900000014", "30000");
		verified("13900000013", "300");
		a = ready("201", "300.00");
		// The client checks the amount rules in this order: an empty field, then an amount below
		// the 50 minimum, then an amount that is not a multiple of 50.
		bid(a, "");
		toast("请输入投标金额");
		bid(a, "30");
		toast("投标金额不能少于50元");
		bid(a, "120");
		toast("投标金额要为50的整数倍");
		// 400 passes the amount rules but exceeds the 300 balance, so the money dialog offers a
		// top-up, and its confirm opens TXCZActivity titled for recharging.
		bid(a, "400");
		clickInDialog(R.id.money_dialog_bt_sure);
		assertEquals("充值", started(a, TXCZActivity.class).getStringExtra("title"));

		// someone else takes the rest after the page has loaded: full
		a = ready("201", "300.00");
		assertEquals("1", call("buy", "pid", "201", "tokenId", other, "tel", "13900000014", "money", "30000").getString("state"));
		bid(a, "300");
		clickInDialog(R.id.surebuy_dialog_bt_sure);
		toast("亲,您慢了一步哦,此标已满标");
		// bidding time over, and the borrower gone
		bid(ready("204", "300.00"), "100");
		clickInDialog(R.id.surebuy_dialog_bt_sure);
		toast("亲,您慢了一步哦,此标已过期");
		bid(ready("205", "300.00"), "100");
		clickInDialog(R.id.surebuy_dialog_bt_sure);
		toast("发标用户已不存在");
		// None of the refused bids took money: the balance is still the 300 it started with.
		assertEquals(300.0, (Double) server.user("13900000013").get("balance"), 0.001);

		// what the server itself refuses
		String t = verified("13900000015", "200");
		// Each pair is an amount and the state the server's buy answers on loan 202 for a user
		// holding 200. 120 is not a multiple of 50 and 30 is below the minimum (both -4), 250
		// exceeds the balance (-7), and 100 goes through.
		String[][] cases = { // money, state
				{"120", "-4"}, {"30", "-4"}, {"250", "-7"}, {"100", "1"}};
		for (String[] c : cases) {
			// The amount is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], call("buy", "pid", "202", "tokenId", t, "tel", "13900000015", "money", c[0]).getString("state"));
		}
		// An unknown token gets -1, a signed-in user who is not verified gets -3, and a bid on the
		// full loan 203 gets -6.
		assertEquals("-1", call("buy", "pid", "202", "tokenId", "gone", "tel", "13900000015", "money", "100").getString("state"));
		assertEquals("-3", call("buy", "pid", "202", "tokenId", signedIn("13900000016"), "tel", "13900000016", "money", "100").getString("state"));
		assertEquals("-6", call("buy", "pid", "203", "tokenId", t, "tel", "13900000015", "money", "50").getString("state"));
	}

	/** SureTBActivity as started with pid and title; waits for the loan's amount and the balance. */
	static ActivityController<SureTBActivity> sure(String pid, String balance) {
		// Starts the page with the same two extras the tests expect it to read, pid and title, and
		// runs it to the resumed state with setup.
		ActivityController<SureTBActivity> c = Robolectric.buildActivity(SureTBActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), SureTBActivity.class).putExtra("pid", pid).putExtra("title", "借款" + pid)).setup();
		// Both the balance and the loan's open amount must be loaded. The wait treats 0.00 in the
		// open-amount label as not yet loaded, so one answer alone cannot pass it.
		waitFor("amounts", () -> text(c.get(), R.id.suretb_activity_tv_yemoney).equals(balance)
				&& !text(c.get(), R.id.suretb_activity_tv_ktmoney).equals("0.00"));
		return c;
	}

	/** Runs the payment stand-in on the request and hands its answer back. */
	static void pay(Activity from) {
		// The payment starts after the confirm, so this polls until the next started-for-result
		// entry is the payment activity. Peeking leaves that entry in place for the get below.
		waitFor("the payment", () -> shadowOf(from).peekNextStartedActivityForResult() != null && BaofooPayActivity.class.getName()
				.equals(shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		// The request must come back with code 100 and the PAY_BUSINESS extra set to true.
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(100, req.requestCode);
		assertEquals(BaofooPayActivity.class.getName(), req.intent.getComponent().getClassName());
		assertTrue(req.intent.getBooleanExtra("PAY_BUSINESS", false));
		// Taking the same start from the general list of started activities keeps later started or
		// next checks from seeing this payment.
		assertEquals(req.intent, shadowOf(from).getNextStartedActivity()); // the same start, in the list of all starts
		// Runs the payment activity on the request's own intent. The paid flag decides its result,
		// as the cancel and success toasts that follow show.
		Activity pay = Robolectric.buildActivity(BaofooPayActivity.class, req.intent).setup().get();
		// Delivers that result code and data to the waiting page as the answer to the original
		// request.
		shadowOf(from).receiveResult(req.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	@Test
	public void confirmBidWithTopUpOfShortfall() throws Exception {
		// A balance of 1000, on loan 201 with 30000 open.
		verified("13900000021", "1000");
		ActivityController<SureTBActivity> c = sure("201", "1000.00");
		SureTBActivity s = c.get();
		assertEquals("借款201", text(s, R.id.suretb_activity_tv_title));
		assertEquals("30000.00", text(s, R.id.suretb_activity_tv_ktmoney));
		click(s, R.id.suretb_activity_tv_cz);
		Intent cz = started(s, TXCZActivity.class);
		assertEquals("充值", cz.getStringExtra("title"));
		EditText money = (EditText) s.findViewById(R.id.suretb_activity_et_money);
		money.setText("400");
		// On this page the plus step adds 100 and shows two decimals, so 400 becomes 500.00.
		click(s, R.id.suretb_activity_linear_add);
		assertEquals("500.00", money.getText().toString());
		click(s, R.id.suretb_activity_bt_sure);
		next(s, BuyCZtivity.class);
		assertTrue(s.isFinishing());

		// 500 in the loan, 500 left: 800 needs 300 more
		ActivityController<SureTBActivity> c2 = sure("201", "500.00");
		// After the first bid, 500 is in the loan and 500 is left in the balance.
		s = c2.get();
		((EditText) s.findViewById(R.id.suretb_activity_et_money)).setText("800");
		// The 300 shortfall opens the money dialog, and its confirm starts the payment for result.
		click(s, R.id.suretb_activity_bt_sure);
		clickInDialog(R.id.money_dialog_bt_sure);
		pay(s);
		toast("充值取消");
		// The trade number the server recorded for this top-up is the one handed to the payment
		// activity.
		String trade = server.lastTradeNo("13900000021");
		assertEquals(trade, BaofooPayActivity.lastToken);
		// From here on the payment succeeds, so the same path ends with the success toast and the
		// newest trade marked paid.
		BaofooPayActivity.setPaidForTest(true);
		click(s, R.id.suretb_activity_bt_sure);
		clickInDialog(R.id.money_dialog_bt_sure);
		pay(s);
		toast("充值成功");
		assertTrue(server.tradePaid(server.lastTradeNo("13900000021")));
		// Pausing and resuming makes the page fetch the balance again. The wait expects 500 + 300
		// = 800.
		c2.pause().resume();
		waitFor("the new balance", () -> text(c2.get(), R.id.suretb_activity_tv_yemoney).equals("800.00"));
		click(s, R.id.suretb_activity_bt_sure);
		next(s, BuyCZtivity.class);
		// Bidding all 800 empties the balance, and loan 201's open amount falls to 30000 - 500 -
		// 800 = 28700.
		assertEquals(0.0, (Double) server.user("13900000021").get("balance"), 0.001);
		assertEquals("28700.00", call("GetBuyMoneyAtsanbiao", "pid", "201").getJSONObject("data").getString("money"));
	}

	@Test
	public void confirmBidTopUpSendsTheShortfallInYuanAndFen() throws Exception {
		// The top-up must cover 500 - 320.35 = 179.65, an amount with fen.
		verified("13900000023", "320.35");
		SureTBActivity s = sure("201", "320.35").get();
		((EditText) s.findViewById(R.id.suretb_activity_et_money)).setText("500");
		click(s, R.id.suretb_activity_bt_sure);
		clickInDialog(R.id.money_dialog_bt_sure);
		pay(s); // 179.65, which the payment takes
		toast("充值取消");
		// The page shows the cancel toast because the paid flag is off, yet the server has the
		// trade paid and the balance at 320.35 + 179.65 = 500.
		assertTrue(server.tradePaid(server.lastTradeNo("13900000023")));
		assertEquals(500.0, (Double) server.user("13900000023").get("balance"), 0.001);
	}

	@Test
	public void confirmBidErrorStates() throws Exception {
		// no card bound: the top-up is refused
		signedIn("13900000022");
		// With a balance of 0.00, any amount opens the money dialog.
		SureTBActivity s = sure("201", "0.00").get();
		((EditText) s.findViewById(R.id.suretb_activity_et_money)).setText("100");
		click(s, R.id.suretb_activity_bt_sure);
		clickInDialog(R.id.money_dialog_bt_sure);
		toast("身份证或银行卡不正确");
		((EditText) s.findViewById(R.id.suretb_activity_et_money)).setText("40000");
		// 40000 is more than loan 201's 30000 open, and it is refused with a toast before any
		// dialog.
		click(s, R.id.suretb_activity_bt_sure);
		toast("标的可投金额不足");

		// a token the server no longer knows: sign in again
		RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "old").commit();
		// Built directly rather than through sure, whose wait for amounts would not be met with a
		// token the server rejects.
		SureTBActivity old = Robolectric.buildActivity(SureTBActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SureTBActivity.class).putExtra("pid", "201").putExtra("title", "借款201")).setup().get();
		started(old, LoginActivity.class);
		toast("登录已失效，请重新登录");
		assertTrue(old.isFinishing());

		// the bid that the server refuses: loan time over
		verified("13900000023", "500");
		s = sure("204", "500.00").get();
		((EditText) s.findViewById(R.id.suretb_activity_et_money)).setText("100");
		click(s, R.id.suretb_activity_bt_sure);
		// This page's expiry toast ends with a period, unlike the detail page's toast in the
		// earlier test.
		toast("亲,您慢了一步哦,此标已过期.");
		Map<String, Object> u = server.user("13900000023");
		// The refused bid leaves the 500 balance untouched.
		assertEquals(500.0, (Double) u.get("balance"), 0.001);
	}

	@Test
	public void confirmBidStepsFromAnEmptyField() throws Exception {
		verified("13900000024", "1000");
		SureTBActivity s = sure("201", "1000.00").get();
		EditText money = (EditText) s.findViewById(R.id.suretb_activity_et_money);
		// An empty field counts as 0 here: minus gives 0.00 and plus gives 100.00.
		money.setText("");
		click(s, R.id.suretb_activity_linear_jian);
		assertEquals("0.00", money.getText().toString());
		money.setText("");
		click(s, R.id.suretb_activity_linear_add);
		assertEquals("100.00", money.getText().toString());
		// Here the plus step is not capped at the loan's 30000 open and keeps the cents:
		// 1234567.89 + 100 = 1234667.89.
		money.setText("1234567.89");
		click(s, R.id.suretb_activity_linear_add);
		assertEquals("1234667.89", money.getText().toString());
	}
}
