/*
 * Covers the money tab and its products: the new-user list with its trial coupon, the fixed-term
 * plans, and the collections of loans. Each product is checked through its list, detail and
 * purchase pages, then against the server's balances, open amounts and state codes. Static helpers
 * build a row's intent, wait for a page's verification state before buying, invest through a
 * collection's dialogs and read the page numbers a list requested. The list tests make requests
 * fail, or answer with error states, between pulls. They then check that earlier rows stay and
 * that each pull asked for the expected page.
 */
package com.mibenia.tzapp.money;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import android.app.*;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.*;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.mine.*;

public class MoneyTest extends AppTestBase {

	/**
	 * Runs before every test. These static flags keep their values between tests in the same
	 * process, so each test starts them at false.
	 */
	@Before
	public void flags() {
		GuiDeActivity.isshowbm = false;
		MainActivity.isverify = false;
		HomeFragment.issign = false;
	}

	// binds a card and pays a recharge as RenZActivity and the billing stand-in do
	static String renz() {
		// The tests expect 1 here for a verified user, -1 for one who is not verified, and null
		// before any answer.
		return RuntimeEnvironment.getApplication().getSharedPreferences("renz", 0).getString("renz", null);
	}

	static Intent newbieRow(String pid) {
		// Extras shaped like a new-user row: rate 9.00, term 15, total 100000. The title ends with
		// the pid's fourth character, so N002 gives 新手专享002.
		return new Intent().putExtra("ll", "9.00").putExtra("qx", "15").putExtra("pid", pid).putExtra("bxed", "100000")
				.putExtra("title", "新手专享00" + pid.charAt(3)).putExtra("qt", "100.00");
	}

	static void buy(SXJHNYActivity detail, String renz) {
		// The remaining-amount text must be loaded and the stored state must equal renz, so the
		// click is judged on this page's answers rather than on an earlier page's.
		waitFor("the detail", () -> text(detail, R.id.sxjhny_activity_tv_sy).startsWith("剩余可投") && renz.equals(renz()));
		click(detail, R.id.sxjhny_activity_bt_buy);
	}

	@Test
	public void moneyTabTilesOpenTheirLists() {
		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.main_activity_linear_lc);
		ViewPager banner = (ViewPager) main.findViewById(R.id.money_fragment_viewpager).findViewById(R.id.viewpager);
		assertEquals(2 + 2, banner.getAdapter().getCount());
		click(main, R.id.money_fragment_relative_newshou);
		started(main, NewhandActivity.class);
		click(main, R.id.money_fragment_relative_liu);
		// The six-month tile passes its title and term as extras; the twelve-month tile is opened
		// below and its list loaded.
		Intent six = started(main, SXJHActivity.class);
		assertEquals("省心计划-6个月", six.getStringExtra("title"));
		assertEquals("6", six.getStringExtra("qx"));
		click(main, R.id.money_fragment_relative_xesb);
		started(main, HeJiActivity.class);
		click(main, R.id.money_fragment_relative_shier);
		SXJHActivity twelve = next(main, SXJHActivity.class);
		assertEquals("省心计划-12个月", text(twelve, R.id.sxjh_activity_tv_title));
		ListView rows = (ListView) twelve.findViewById(R.id.sxjh_activity_listview);
		waitFor("the 12-month plans", () -> rows.getCount() == 3);
		assertEquals("省心计划12个月01期", ((TextView) rows.getChildAt(0).findViewById(R.id.sxjh_item_tv_title)).getText().toString());
	}

	@Test
	public void newUserProductIsBoughtFromTheList() throws Exception {
		String phone = "13900000001";
		signedIn(phone);
		verify(phone, "20000");
		NewhandActivity list = launch(NewhandActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.newhand_activity_listview);
		// 1 + 3: the list's header row plus three products.
		waitFor("the new-user products", () -> rows.getCount() == 1 + 3);
		View refresh = list.findViewById(R.id.newhand_activity_refresh_view);
		// A downward drag (Y rising) refreshes. The idle afterwards lets the refresh state settle
		// before the pull-up.
		drag(refresh, 100, 200, 300, 400, 500);
		waitFor("the refresh", () -> text(list, R.id.state_tv).equals("刷新成功"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		rows.setSelection(3);
		ShadowLooper.idleMainLooper();
		// With the last row selected, an upward drag loads the next page. That page adds no
		// products, so the count stays 4.
		drag(refresh, 500, 400, 300, 200, 100);
		waitFor("the next page", () -> text(list, R.id.loadstate_tv).equals("加载成功"));
		rows.setSelection(0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1 + 3, rows.getCount());

		// Child 1 is the first product after the header, N001.
		rows.getChildAt(1).performClick();
		SXJHNYActivity detail = next(list, SXJHNYActivity.class);
		assertEquals("N001", detail.getIntent().getStringExtra("pid"));
		assertEquals("15天", text(detail, R.id.sxjhny_activity_tv_qx));
		buy(detail, "1");
		// N001 has 65000 open before the purchase.
		assertEquals("剩余可投: 65000.00元", text(detail, R.id.sxjhny_activity_tv_sy));
		BuySXJHActivity buy = next(detail, BuySXJHActivity.class);
		assertEquals("新手专区-到期还本付息", text(buy, R.id.buysxjh_activity_tv_title));
		waitFor("the balance", () -> text(buy, R.id.buysxjh_activity_tv_ye).equals("20000.00"));
		type(buy, R.id.buysxjh_activity_edittext, "1000");
		// The shown income drops the third decimal rather than rounding it: 1000 x 0.09 x 15 / 365
		// = 3.6986 shows as 3.69.
		assertEquals("3.69", text(buy, R.id.buysxjh_activity_tv_sy)); // 1000 * 9% * 15 / 365
		click(buy, R.id.buysxjh_activity_bt_buy);
		waitFor("the purchase", buy::isFinishing);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		// The purchase takes 1000 from 20000, adds one holding and lowers N001's open amount from
		// 65000 to 64000.
		assertEquals(19000.0, server.user(phone).get("balance"));
		assertEquals(1, server.user(phone).get("holdings"));
		assertEquals("64000.00", call("GetsxDetail", "pid", "N001").getJSONObject("data").getString("symoney"));
	}

	@Test
	public void newUserEstimateCountsTheProductsTerm() throws Exception {
		verified("13900000004", "20000");
		NewhandActivity list = launch(NewhandActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.newhand_activity_listview);
		waitFor("the new-user products", () -> rows.getCount() == 1 + 3);
		// The third product's row is built from the adapter instead of being read as an on-screen
		// child.
		rows.getAdapter().getView(3, null, rows).performClick();
		SXJHNYActivity detail = next(list, SXJHNYActivity.class);
		assertEquals("30天", text(detail, R.id.sxjhny_activity_tv_qx));
		buy(detail, "1");
		BuySXJHActivity buy = next(detail, BuySXJHActivity.class);
		type(buy, R.id.buysxjh_activity_edittext, "1000");
		// Again the third decimal is dropped: 2700 / 365 = 7.397 shows as 7.39, using this
		// product's 30 days rather than 15.
		assertEquals("7.39", text(buy, R.id.buysxjh_activity_tv_sy)); // 1000 * 9% * 30 / 365
	}

	@Test
	public void newUserBuyRules() throws Exception {
		SXJHNYActivity out = launch(SXJHNYActivity.class, newbieRow("N002"));
		// Signed out, the buy button goes to login.
		click(out, R.id.sxjhny_activity_bt_buy);
		started(out, LoginActivity.class);

		String phone = "13900000002";
		String token = signedIn(phone);
		SXJHNYActivity unverified = launch(SXJHNYActivity.class, newbieRow("N002"));
		// The stored state of a user who is not verified is -1, and the buy sends them to
		// verification.
		buy(unverified, "-1");
		started(unverified, RenZActivity.class);

		verify(phone, "5000");
		SXJHNYActivity detail = launch(SXJHNYActivity.class, newbieRow("N002"));
		buy(detail, "1");
		BuySXJHActivity buy = next(detail, BuySXJHActivity.class);
		waitFor("the balance", () -> text(buy, R.id.buysxjh_activity_tv_ye).equals("5000.00"));
		// An amount over the new-user limit is replaced with 10000 and the limit toast is shown.
		type(buy, R.id.buysxjh_activity_edittext, "20000");
		assertEquals("10000", text(buy, R.id.buysxjh_activity_edittext));
		assertEquals("新手标最高限额为10000元", ShadowToast.getTextOfLatestToast());
		// 150 is not a multiple of 100, 50 is below 100, and 6000 exceeds the 5000 balance. Each
		// is refused with its toast.
		String[][] refused = {{"150", "购买金额要为100的整数倍"}, {"50", "购买金额不能少于100.00元"}, {"6000", "账户余额不足"}};
		for (String[] r : refused) {
			type(buy, R.id.buysxjh_activity_edittext, r[0]);
			click(buy, R.id.buysxjh_activity_bt_buy);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// 1000 goes through, leaving 4000.
		type(buy, R.id.buysxjh_activity_edittext, "1000");
		click(buy, R.id.buysxjh_activity_bt_buy);
		waitFor("the purchase", buy::isFinishing);

		// A second new-user product for the same user is refused with the once-per-person toast,
		// and the balance stays 4000.
		SXJHNYActivity again = launch(SXJHNYActivity.class, newbieRow("N001"));
		buy(again, "1");
		BuySXJHActivity second = next(again, BuySXJHActivity.class);
		waitFor("the balance", () -> text(second, R.id.buysxjh_activity_tv_ye).equals("4000.00"));
		type(second, R.id.buysxjh_activity_edittext, "100");
		click(second, R.id.buysxjh_activity_bt_buy);
		toast("亲,新手标每人限购一次哦!");
		assertFalse(second.isFinishing());
		assertEquals(4000.0, server.user(phone).get("balance"));

		// the replacement keeps the same rules
		assertEquals("-7", call("Newbiebuy", "pid", "N001", "tel", phone, "tokenId", token, "money", "100.0").getString("state"));
		String other = "13900000003", token2 = signedIn(other);
		verify(other, "500");
		// For a second user holding 500: 1000 exceeds the balance (-8), 150 is not a multiple of
		// 100 and 20000 is over the limit (both -5), and a stale token gets -1. The balance stays
		// 500.
		String[][] states = {{"1000.0", "-8", token2}, {"150.0", "-5", token2}, {"20000.0", "-5", token2}, {"100.0", "-1", "stale"}};
		for (String[] s : states) {
			assertEquals(s[0], s[1], call("Newbiebuy", "pid", "N001", "tel", other, "tokenId", s[2], "money", s[0]).getString("state"));
		}
		assertEquals(500.0, server.user(other).get("balance"));
	}

	@Test
	public void trialCouponIsTakenFromTheListHeader() throws Exception {
		String phone = "13900000004";
		signedIn(phone);
		NewhandActivity list = launch(NewhandActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.newhand_activity_listview);
		// The header's income shows only once the trial data has come, so the wait covers both the
		// rows and that text.
		waitFor("the trial", () -> rows.getCount() == 1 + 3 && text(list, R.id.newhand_head_tv_sy).equals("9.86"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.newhand_head_relative_tiyan).getVisibility());
		// Child 0 is the header row, and it opens the trial page.
		rows.getChildAt(0).performClick();
		TYNYActivity trial = next(list, TYNYActivity.class);
		assertEquals("3天", text(trial, R.id.tyny_activity_tv_qx));
		assertEquals("9.86元", text(trial, R.id.tyny_activity_tv_sy));
		// Taking the trial opens TYActivity, finishes the page and records a ticket of 1 for the
		// user.
		click(trial, R.id.tyny_activity_bt_buy);
		started(trial, TYActivity.class);
		assertTrue(trial.isFinishing());
		assertEquals("参与成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.user(phone).get("ticket"));

		// The same trial is refused while the first one earns, and a newly opened list no longer
		// shows the trial header.
		TYNYActivity again = launch(TYNYActivity.class, trial.getIntent());
		click(again, R.id.tyny_activity_bt_buy);
		toast("您的体验标正在收益中");
		NewhandActivity later = launch(NewhandActivity.class, null);
		waitFor("the list", () -> ((ListView) later.findViewById(R.id.newhand_activity_listview)).getCount() == 1 + 3);
		assertEquals(View.GONE, later.findViewById(R.id.newhand_head_relative_tiyan).getVisibility());
	}

	@Test
	public void sixMonthPlanIsBought() throws Exception {
		String phone = "13900000005";
		signedIn(phone);
		verify(phone, "20000");
		SXJHActivity list = launch(SXJHActivity.class, new Intent().putExtra("title", "省心计划-6个月").putExtra("qx", "6"));
		ListView rows = (ListView) list.findViewById(R.id.sxjh_activity_listview);
		waitFor("the 6-month plans", () -> rows.getCount() == 10);
		// The first page holds 10 plans. An upward drag from the last row adds 2 more, 12 in all.
		rows.setSelection(9);
		ShadowLooper.idleMainLooper();
		drag(list.findViewById(R.id.sxjh_activity_refresh_view), 500, 400, 300, 200, 100);
		waitFor("the second page", () -> rows.getCount() == 12);
		rows.setSelection(0);
		// The idle lets the list's scroll and footer settle before child 0 is read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// Child 0 is S601.
		rows.getChildAt(0).performClick();
		SXJHNYActivity detail = next(list, SXJHNYActivity.class);
		assertEquals("S601", detail.getIntent().getStringExtra("pid"));
		assertEquals("0.50", text(detail, R.id.sxjhny_activity_tv_jx));
		assertEquals("先息后本", text(detail, R.id.sxjhny_activity_tv_type));
		// The two rows open FXZBJActivity and CPXQActivity, and the detail page stays open for the
		// buy below.
		click(detail, R.id.sxjhny_activity_tv_fxzbj);
		next(detail, FXZBJActivity.class);
		click(detail, R.id.sxjhny_activity_relative_cpxq);
		next(detail, CPXQActivity.class);
		buy(detail, "1");
		// S601 has 160000 open before the buy.
		assertEquals("剩余可投: 160000.00元", text(detail, R.id.sxjhny_activity_tv_sy));
		BuySXJHActivity buy = next(detail, BuySXJHActivity.class);
		assertEquals("省心计划-先息后本", text(buy, R.id.buysxjh_activity_tv_title));
		click(buy, R.id.buysxjh_activity_tv_xieyi);
		next(buy, WebActivity.class);
		// The recharge link opens TXCZActivity titled for recharging.
		click(buy, R.id.buysxjh_activity_tv_cz);
		assertEquals("充值", started(buy, TXCZActivity.class).getStringExtra("title"));
		waitFor("the balance", () -> text(buy, R.id.buysxjh_activity_tv_ye).equals("20000.00"));
		type(buy, R.id.buysxjh_activity_edittext, "1500");
		click(buy, R.id.buysxjh_activity_bt_buy);
		// This plan's step is 1000, so 1500 is refused and 10000 is accepted.
		assertEquals("购买金额要为1000的整数倍", ShadowToast.getTextOfLatestToast());
		type(buy, R.id.buysxjh_activity_edittext, "10000");
		assertEquals("450.00", text(buy, R.id.buysxjh_activity_tv_sy)); // 10000 * 9% / 12 * 6
		click(buy, R.id.buysxjh_activity_bt_buy);
		waitFor("the purchase", buy::isFinishing);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		// The balance falls 20000 - 10000 = 10000, and S601's open amount falls 160000 - 10000 =
		// 150000.
		assertEquals(10000.0, server.user(phone).get("balance"));
		assertEquals("150000.00", call("GetsxDetail", "pid", "S601").getJSONObject("data").getString("symoney"));
		// The token stored at sign-in, reused for direct calls to the server.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("token", 0).getString("token", "");
		// 11000 exceeds the 10000 left in the balance (-8), and 1500 is not a multiple of 1000
		// (-5).
		assertEquals("-8", call("sxbuy", "pid", "S601", "tel", phone, "tokenId", token, "money", "11000.0").getString("state"));
		assertEquals("-5", call("sxbuy", "pid", "S601", "tel", phone, "tokenId", token, "money", "1500.0").getString("state"));
	}

	@Test
	public void collectionIsInvestedInOneClick() throws Exception {
		String phone = "13900000006";
		signedIn(phone);
		verify(phone, "1000");
		HeJiActivity list = launch(HeJiActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.heji_activity_listview);
		waitFor("the collections", () -> rows.getCount() == 2 && rows.getChildCount() == 2);
		View first = rows.getChildAt(0);
		assertEquals("剩余数量 : 2个", text(first, R.id.money_item_tv_shuliang));
		assertEquals("10", text(first, R.id.money_item_tv_lll));
		// The progress bar's max, read by reflection, equals the collection's 3 loans.
		assertEquals(3, (int) ReflectionHelpers.getField(first.findViewById(R.id.money_item_pbar), "max"));
		assertEquals("剩余数量 : 0个", text(rows.getChildAt(1), R.id.money_item_tv_shuliang));
		first.performClick();
		SDJJActivity detail = next(list, SDJJActivity.class);
		ListView loans = (ListView) detail.findViewById(R.id.sdjj_activity_listview);
		// Waits for the three loans, at least one drawn row and the verified state, which the
		// invest below needs.
		waitFor("the loans", () -> loans.getCount() == 3 && loans.getChildCount() > 0 && "1".equals(renz()));
		assertEquals("项目总数 : 3", text(detail, R.id.sdjj_activity_tv_znum));
		// 27000 is open across the collection's loans, and the third loan is full.
		assertEquals("27000.00", text(detail, R.id.sdjj_activity_tv_ktmoney));
		assertEquals("已满标", text(loans.getAdapter().getView(2, null, loans), R.id.sdjj_item_tv_ktmoney));
		// A loan row opens the loan detail page with that loan's pid.
		loans.getChildAt(0).performClick();
		assertEquals("101", started(detail, TBMsgActivity1.class).getStringExtra("pid"));

		// invest returns the amount dialog, and the confirm dialog that then shows is a separate
		// one.
		Dialog amount = invest(detail, "1000.00", "150");
		Dialog sure = ShadowDialog.getLatestDialog();
		assertNotSame(amount, sure);
		sure.findViewById(R.id.surebuy_dialog_bt_sure).performClick();
		toast("购买成功");
		// 150 comes off the collection's remainder (27000 - 150 = 26850) and off the balance (1000
		// - 150 = 850), and goes to loan 101.
		waitFor("the new remainder", () -> text(detail, R.id.sdjj_activity_tv_ktmoney).equals("26850.00"));
		assertEquals(850.0, server.user(phone).get("balance"));
		assertEquals("11850.00", call("GetBuyMoneyAtsanbiao", "pid", "101").getJSONObject("data").getString("money"));

		// 1000 now exceeds the 850 balance, so the money dialog appears, and its confirm opens the
		// recharge page.
		invest(detail, "850.00", "1000");
		ShadowDialog.getLatestDialog().findViewById(R.id.money_dialog_bt_sure).performClick();
		assertEquals("充值", started(detail, TXCZActivity.class).getStringExtra("title"));
	}

	/**
	 * Opens the amount dialog, waits until it shows the expected balance, enters the money and
	 * confirms. Idling the looper lets any dialog or toast from the confirm appear before the
	 * caller looks.
	 */
	static Dialog invest(SDJJActivity detail, String balance, String money) {
		click(detail, R.id.sdjj_activity_bt_tb);
		Dialog amount = ShadowDialog.getLatestDialog();
		waitFor("the balance", () -> ((TextView) amount.findViewById(R.id.sdjjbuy_dialog_tv_yue)).getText().toString().equals("账户余额 : " + balance + "元"));
		((EditText) amount.findViewById(R.id.sdjjbuy_dialog_et_money)).setText(money);
		amount.findViewById(R.id.sdjjbuy_dialog_bt_sure).performClick();
		ShadowLooper.idleMainLooper();
		return amount;
	}

	@Test
	public void collectionRules() throws Exception {
		// The first collection on page 1. Its date and term are the extras that open its detail
		// page.
		JSONObject c = call("getCollectionList", "page", "1").getJSONArray("data").getJSONObject(0);
		Intent open = new Intent().putExtra("date", c.getString("date")).putExtra("qx", c.getString("term"));
		SDJJActivity out = launch(SDJJActivity.class, open);
		waitFor("the loans", () -> ((ListView) out.findViewById(R.id.sdjj_activity_listview)).getCount() == 3);
		// Signed out, the invest button goes to login.
		click(out, R.id.sdjj_activity_bt_tb);
		started(out, LoginActivity.class);

		String phone = "13900000007";
		String token = signedIn(phone);
		SDJJActivity unverified = launch(SDJJActivity.class, open);
		// Waits for the stored -1 so the click is judged on this user's state.
		waitFor("the verification state", () -> "-1".equals(renz()));
		click(unverified, R.id.sdjj_activity_bt_tb);
		started(unverified, RenZActivity.class);

		verify(phone, "1000");
		SDJJActivity detail = launch(SDJJActivity.class, open);
		waitFor("the verification state", () -> "1".equals(renz()));
		// 120 is not a multiple of 50, and 30 is below the 50 minimum.
		String[][] refused = {{"120", "投标金额要为50的整数倍"}, {"30", "最少投标限额为50元"}};
		for (String[] r : refused) {
			invest(detail, "1000.00", r[0]);
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}

		JSONObject sold = call("getCollectionList", "page", "1").getJSONArray("data").getJSONObject(1);
		SDJJActivity full = launch(SDJJActivity.class, new Intent().putExtra("date", sold.getString("date")).putExtra("qx", sold.getString("term")));
		// The sold-out collection's button shows the sold-out text and is disabled.
		waitFor("the sold-out collection", () -> text(full, R.id.sdjj_activity_bt_tb).equals("售  罄"));
		assertFalse(full.findViewById(R.id.sdjj_activity_bt_tb).isEnabled());

		// The collection's pid list, used for direct sdbuy calls.
		String pids = call("getCollectionDetail", "term", c.getString("term"), "date", c.getString("date")).getJSONObject("data").getString("proids");
		// 1050, over the 1000 balance, and 120, off the 50 step, both get -4. The sold-out
		// collection gets -3, and the balance stays 1000.
		assertEquals("-4", call("sdbuy", "tokenId", token, "pidList", pids, "tel", phone, "money", "1050").getString("state"));
		assertEquals("-4", call("sdbuy", "tokenId", token, "pidList", pids, "tel", phone, "money", "120").getString("state"));
		String soldPids = call("getCollectionDetail", "term", sold.getString("term"), "date", sold.getString("date")).getJSONObject("data").getString("proids");
		assertEquals("-3", call("sdbuy", "tokenId", token, "pidList", soldPids, "tel", phone, "money", "100").getString("state"));
		assertEquals(1000.0, server.user(phone).get("balance"));
	}

	/** The page parameter of each request to the endpoint, in order. */
	static List<String> pages(List<String> requests, String endpoint) {
		List<String> pages = new ArrayList<>();
		// Keeps requests whose path ends in the endpoint followed by a query. A matching request
		// with no page parameter is added whole, because replaceAll then finds no match.
		for (String r : requests) {
			if (r.contains("/" + endpoint + "?")) {
				// The greedy leading .* makes this take the last page= in a request.
				pages.add(r.replaceAll(".*[?&]page=(\\d+).*", "$1"));
			}
		}
		return pages;
	}

	static void shown(Activity a, int refresh, int nojl) {
		// The list area shows and the no-records view is gone.
		assertEquals(View.VISIBLE, a.findViewById(refresh).getVisibility());
		assertEquals(View.GONE, a.findViewById(nojl).getVisibility());
	}

	@Test
	public void collectionListKeepsItsRowsWhenTheServerFails() {
		// a first load answered with an error state: the loading dialog closes on the empty list
		server.answer("getCollectionList", "{\"state\":\"-2\"}");
		// A -2 answer to the first load leaves the list empty. The loading dialog still closes and
		// the no-records view shows.
		HeJiActivity empty = launch(HeJiActivity.class, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the loading dialog to close", () -> !loading.isShowing());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.heji_activity_relative_nojl).getVisibility());

		// null returns the endpoint to normal answers for the second launch.
		server.answer("getCollectionList", null);
		HeJiActivity list = launch(HeJiActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.heji_activity_listview);
		waitFor("the collections", () -> rows.getCount() == 2 && rows.getChildCount() == 2);
		int pull = R.id.heji_activity_refresh_view;
		// A -1 answer to the refresh shows the failure and the data-failure toast, and the rows
		// stay.
		server.answer("getCollectionList", "{\"state\":\"-1\"}");
		pullDown(list, pull);
		assertEquals("刷新失败", text(list, R.id.state_tv));
		toast("获取数据失败");
		server.answer("getCollectionList", "{\"state\":\"-2\"}");
		// The last row is selected again before each pull-up so that it loads more.
		rows.setSelection(1);
		pullUp(list, pull);
		assertEquals("加载失败", text(list, R.id.loadstate_tv));
		server.answer("getCollectionList", null);
		// A failed request also leaves the footer at failure. The third pull-up succeeds, but page
		// 2 adds no rows, so 2 remain.
		server.fail(true);
		rows.setSelection(1);
		pullUp(list, pull);
		assertEquals("加载失败", text(list, R.id.loadstate_tv));
		server.fail(false);
		rows.setSelection(1);
		pullUp(list, pull);
		assertEquals("加载成功", text(list, R.id.loadstate_tv));
		assertEquals(2, rows.getCount());
		shown(list, pull, R.id.heji_activity_relative_nojl);
		// Page 1 for both launches and for the refresh, then page 2 for each of the three
		// pull-ups.
		assertEquals(Arrays.asList("1", "1", "1", "2", "2", "2"), pages(server.requests(), "getCollectionList"));
	}

	@Test
	public void newUserListKeepsItsRowsWhenAPullFails() {
		NewhandActivity list = launch(NewhandActivity.class, null);
		ListView rows = (ListView) list.findViewById(R.id.newhand_activity_listview);
		waitFor("the new-user products", () -> rows.getCount() == 1 + 3);
		int pull = R.id.newhand_activity_refresh_view;
		server.fail(true);
		pullDown(list, pull);
		assertEquals("刷新失败", text(list, R.id.state_tv));
		// Two failing pull-ups, then one that works. Each asks for page 2, so a failure does not
		// move the page on.
		for (String result : new String[] {"加载失败", "加载失败", "加载成功"}) {
			server.fail(result.equals("加载失败"));
			rows.setSelection(3);
			pullUp(list, pull);
			assertEquals(result, text(list, R.id.loadstate_tv));
		}
		assertEquals(1 + 3, rows.getCount());
		shown(list, pull, R.id.newhand_activity_relative_nojl);
		// Page 1 on open, page 1 for the failed refresh, then page 2 for each pull-up.
		assertEquals(Arrays.asList("1", "1", "2", "2", "2"), pages(server.requests(), "Newbie2"));
	}

	@Test
	public void planListKeepsItsRowsWhenAPullFails() {
		SXJHActivity list = launch(SXJHActivity.class, new Intent().putExtra("title", "省心计划-6个月").putExtra("qx", "6"));
		ListView rows = (ListView) list.findViewById(R.id.sxjh_activity_listview);
		waitFor("the 6-month plans", () -> rows.getCount() == 10);
		int pull = R.id.sxjh_activity_refresh_view;
		server.fail(true);
		pullDown(list, pull);
		assertEquals("刷新失败", text(list, R.id.state_tv));
		rows.setSelection(9);
		// The failed load more keeps the first 10 rows.
		pullUp(list, pull);
		assertEquals("加载失败", text(list, R.id.loadstate_tv));
		assertEquals(10, rows.getCount());
		shown(list, pull, R.id.sxjh_activity_relative_nojl);
		server.fail(false);
		rows.setSelection(9);
		pullUp(list, pull);
		// The retry asks for page 2 again and adds its 2 plans.
		assertEquals(12, rows.getCount());
		assertEquals(Arrays.asList("1", "1", "2", "2"), pages(server.requests(), "Getsx"));
	}

	@Test
	public void collectionDetailShowsNoOldRowsWhileItReloads() throws Exception {
		JSONObject c = call("getCollectionList", "page", "1").getJSONArray("data").getJSONObject(0);
		ActivityController<SDJJActivity> detail = Robolectric.buildActivity(SDJJActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SDJJActivity.class).putExtra("date", c.getString("date")).putExtra("qx", c.getString("term"))).setup();
		ListView loans = (ListView) detail.get().findViewById(R.id.sdjj_activity_listview);
		waitFor("the loans", () -> loans.getCount() == 3 && loans.getChildCount() > 0);
		// back on the page the list reloads, and its answer is slow
		server.hold(true);
		detail.pause().resume();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Within 100 ms of resuming, the list shows no children: the old rows are cleared before
		// the reload is answered.
		assertEquals(0, loans.getChildCount());
		server.hold(false);
		waitFor("the loans again", () -> loans.getCount() == 3 && loans.getChildCount() > 0);
		// After the reload, a row click still opens loan 101.
		loans.getChildAt(0).performClick();
		assertEquals("101", started(detail.get(), TBMsgActivity1.class).getStringExtra("pid"));
	}

	@Test
	public void buyWhenSignedOutShowsAMessage() {
		// Signed out, the buy page has no balance, so a 1000 purchase is refused for lack of
		// balance and the page stays open.
		BuySXJHActivity buy = launch(BuySXJHActivity.class, newbieRow("N001").putExtra("sy", "65000.00"));
		type(buy, R.id.buysxjh_activity_edittext, "1000");
		click(buy, R.id.buysxjh_activity_bt_buy);
		assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(buy.isFinishing());
	}
}
