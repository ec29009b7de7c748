/*
 * Exercises the Mine tab of MainActivity and the record screens reached from it, against the test
 * server. Each test first makes its data with direct server calls, such as verified, recharge, buy
 * and sxbuy. Then it opens the screen, either from the tab or by launching it directly, and waits
 * for the rows. list waits until the adapter count and the laid-out child count both match the
 * expected number of rows. That needs the tall screen set by @Config, and a taller one for the
 * screens whose rows are larger. Paged lists show 10 rows at first, and each pull-up adds the next
 * page. failedPullsKeepTheRows shows that a failed pull leaves the rows in place and does not move
 * the page count on. mineTab depends on a fixed order: the Home tab, then the Mine tab, a pause,
 * and then a resume.
 */
package com.mibenia.tzapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.GuiDeActivity;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.MainActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.money.NewhandActivity;
import com.mibenia.tzapp.money.TBMsgActivity1;
import com.mibenia.tzapp.money.YHBXActivity;
import com.mibenia.tzapp.util.MyReceiver;

/** The Mine tab and the record screens, against the server replacement. A tall screen lets each list show whole pages. */
@Config(qualifiers = "w400dp-h2000dp")
public class AccountRecordsTest extends AppTestBase {
	/**
	 * Set by homeTab. mineTab and the tests use it to pause and resume the same MainActivity,
	 * which makes the Mine tab ask the server again.
	 */
	private ActivityController<MainActivity> mainController;

	/**
	 * Clears the static flags that a test may have set, so that no guide mask or dialog appears
	 * over the tabs.
	 */
	@Before
	public void statics() {
		GuiDeActivity.isshowbm = false;
		MainActivity.isverify = false;
		HomeFragment.issign = false;
	}

	// what the user does, as the app calls the server
	static void ok(JSONObject answer) {
		// The whole answer is given as the assertion message, so a failure shows what the server
		// sent.
		assertEquals(answer.toJSONString(), "1", answer.getString("state"));
	}

	/**
	 * Makes the purchase on the server itself, so the screens under test find it already recorded.
	 */
	static void buy(String endpoint, String token, String phone, String pid, String money) throws Exception {
		ok(call(endpoint, "tokenId", token, "pid", pid, "tel", phone, "money", money));
	}

	/** The stale session left behind when the same phone signs in elsewhere. */
	static void signedInElsewhere(String phone) throws Exception {
		// A password login makes the server hand out a new token. The one the app stored is then
		// refused.
		ok(call("gettokenbypwd", "Tel", des(phone), "Pwd", des("123456")));
	}

	// the host's part
	MainActivity homeTab() {
		// setup takes the Activity through create, start and resume.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		// The view with this id is hidden once the products are shown. Leaving for Mine before
		// that point would let the Home answers arrive late.
		waitFor("the Home tab's products", () -> !visible(main, R.id.home_fragment_linear_bj));
		return main;
	}

	/** The Home tab's onDestroy cancels every request of the Activity on a thread of its own; a pause and resume sends the Mine tab's again. */
	MainActivity mineTab() {
		// The order matters here. The sleep gives the cancelling thread time to finish, and only
		// then does the resume send the Mine tab's requests again, so they are not cancelled along
		// with the rest.
		MainActivity main = homeTab();
		click(main, R.id.main_activity_linear_me);
		assertNotNull(main.findViewById(R.id.mine2_fragment_tv_money));
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		mainController.pause().resume();
		return main;
	}

	/**
	 * Taps the view and returns the Activity that the tap started.
	 */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return next(from, type);
	}

	/**
	 * For taps whose target Activity the test does not need to run, this gives back only the
	 * Intent.
	 */
	static Intent started(Activity from, int id, Class<?> type) {
		click(from, id);
		return started(from, type);
	}

	static ListView list(Activity a, int id, int rows) {
		ListView l = (ListView) a.findViewById(id);
		// Both counts must match. A full adapter whose rows are not laid out yet would make
		// rowText fail.
		waitFor(rows + " rows", () -> l.getAdapter() != null && l.getAdapter().getCount() == rows && l.getChildCount() == rows);
		return l;
	}

	/**
	 * Works only on rows that are laid out, because it reads the ListView's child views.
	 */
	static String rowText(ListView l, int row, int id) {
		return ((TextView) l.getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * With the server failing, a pull-up and a pull-down each end as failed and the rows stay shown; then a pull-up asks
	 * for the failed page again.
	 */
	void failedPullsKeepTheRows(Activity a, int pull, int id, int rows, int then) {
		// A pull-up sets the footer's label and a pull-down sets the header's label. The refresh
		// view and its rows must stay visible through both.
		server.fail(true);
		pullUp(a, pull);
		assertEquals("加载失败", text(a.findViewById(pull), R.id.loadstate_tv));
		pullDown(a, pull);
		assertEquals("刷新失败", text(a.findViewById(pull), R.id.state_tv));
		assertTrue(visible(a, pull));
		list(a, id, rows);
		// After the server is back, one pull-up must bring exactly the next page. For example, it
		// goes from 10 to 12 rows when 12 records exist, not on to a later page.
		server.fail(false);
		pullUp(a, pull);
		list(a, id, then);
	}

	/**
	 * Gives the resource id that the ImageView's drawable was created from, so the test can
	 * compare it with R.drawable values.
	 */
	static int shownImage(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns an empty string when no token is stored. The tests use that empty value to check
	 * that a logout cleared it.
	 */
	static String token() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
	}

	// 1. the Mine tab
	@Test
	public void mineTabShowsFiguresLeadsToEntriesAndResetsOnLogout() throws Exception {
		// Made with a balance of 5000, then 1000 of it buys plan S601.
		String phone = "13700000101";
		String token = verified(phone, 5000);
		buy("sxbuy", token, phone, "S601", "1000.0"); // 6 months at 8.5%+0.5%: 45.00 interest

		MainActivity main = mineTab();
		// Both figures come from separate answers, so the test waits for each. The available
		// balance is 5000 minus 1000, which gives 4000.00.
		waitFor("figures", () -> text(main, R.id.mine2_fragment_tv_dssy).equals("45.00")
				&& text(main, R.id.mine2_fragment_tv_kymoney).equals("4000.00"));
		// The total is the available 4000 plus the principal 1000 plus the pending interest 45,
		// which gives 5045.00.
		assertEquals("5045.00", text(main, R.id.mine2_fragment_tv_money));
		assertEquals("0.00", text(main, R.id.mine2_fragment_tv_ljincome));
		waitFor("new-message icon", () -> shownImage(main, R.id.mine2_fragment_relative_newmsg) == R.drawable.newmsg);
		Context app = RuntimeEnvironment.getApplication();
		// For a verified user, renz is stored as "1". The unverified test further down expects
		// "-1".
		waitFor("verification state", () -> "1".equals(app.getSharedPreferences("renz", 0).getString("renz", null)));

		// The top-up and withdraw entries open the same TXCZActivity, told apart only by the title
		// extra.
		assertEquals("充值", started(main, R.id.mine2_fragment_relative_cz, TXCZActivity.class).getStringExtra("title"));
		assertEquals("提现", started(main, R.id.mine2_fragment_relative_tx, TXCZActivity.class).getStringExtra("title"));
		started(main, R.id.mine2_fragment_relative_mybank, MyBankActivity.class);
		started(main, R.id.mine2_fragment_relative_ty, TYActivity.class);
		started(main, R.id.mine2_fragment_relative_sx, SXLogActivity.class);
		started(main, R.id.mine2_fragment_relative_sd, TBLogActivity.class);
		started(main, R.id.mine2_fragment_relative_zjjl, MoneyJLActivity.class);
		started(main, R.id.mine2_fragment_relative_newmsg, MsgInformActivity.class);

		// logout in the personal centre, then back on the tab: every figure of the last user is gone
		CenterActivity center = open(main, R.id.mine2_fragment_relative_grzx, CenterActivity.class);
		click(center, R.id.center_activity_bt_finish);
		// The logout waits for the confirm button of the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(center.isFinishing());
		// The tab shows the logged-out state only once it is resumed.
		mainController.pause().resume();
		waitFor("logged-out state", () -> text(main, R.id.mine2_fragment_tv_textinfo).equals("未登录"));
		for (int id : new int[] {R.id.mine2_fragment_tv_money, R.id.mine2_fragment_tv_dssy, R.id.mine2_fragment_tv_kymoney,
				R.id.mine2_fragment_tv_ljincome}) {
			assertEquals("0.00", text(main, id));
		}
		assertEquals(R.drawable.msg, shownImage(main, R.id.mine2_fragment_relative_newmsg));
		// Once logged out, every entry of the tab leads to LoginActivity, including the name text
		// and the message icon.
		for (int id : new int[] {R.id.mine2_fragment_relative_grzx, R.id.mine2_fragment_tv_textinfo, R.id.mine2_fragment_relative_newmsg,
				R.id.mine2_fragment_relative_cz, R.id.mine2_fragment_relative_tx, R.id.mine2_fragment_relative_mybank,
				R.id.mine2_fragment_relative_ty, R.id.mine2_fragment_relative_sx, R.id.mine2_fragment_relative_sd,
				R.id.mine2_fragment_relative_zjjl}) {
			started(main, id, LoginActivity.class);
		}
	}

	/**
	 * Checks that the name shown is the phone number, both at first and after a logout and a new
	 * login from the tab itself.
	 */
	@Test
	public void mineTabNamesTheUserAlsoAfterSigningInAgain() throws Exception {
		String phone = "13700000104";
		signedIn(phone);
		MainActivity main = mineTab();
		waitFor("the user's name", () -> text(main, R.id.mine2_fragment_tv_textinfo).equals(phone));

		CenterActivity center = open(main, R.id.mine2_fragment_relative_grzx, CenterActivity.class);
		click(center, R.id.center_activity_bt_finish);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		mainController.pause().resume();
		waitFor("logged-out state", () -> text(main, R.id.mine2_fragment_tv_textinfo).equals("未登录"));

		// signs in again from the tab's name, and comes back to the tab
		LoginActivity login = open(main, R.id.mine2_fragment_tv_textinfo, LoginActivity.class);
		type(login, R.id.login_activity_et_num, phone);
		type(login, R.id.login_activity_et_pw, "123456");
		click(login, R.id.login_activity_bt_login);
		next(login, MainActivity.class);
		// A new login must be followed by a resume before the tab shows the phone number again.
		mainController.pause().resume();
		waitFor("the user's name", () -> text(main, R.id.mine2_fragment_tv_textinfo).equals(phone));
	}

	@Test
	public void mineTabOpenedFromHomeShowsFiguresThatArriveLate() throws Exception {
		verified("13700000103", 5000);
		MainActivity main = homeTab();
		server.hold(true); // a slow network: the Mine tab's answers are on their way while the Home tab goes
		click(main, R.id.main_activity_linear_me);
		// The sleep lets the tab switch happen while the answers are still held. The figures and
		// the message icon must still appear once they are released.
		Thread.sleep(300);
		server.hold(false);
		waitFor("figures", () -> text(main, R.id.mine2_fragment_tv_kymoney).equals("5000.00"));
		waitFor("new-message icon", () -> shownImage(main, R.id.mine2_fragment_relative_newmsg) == R.drawable.newmsg);
	}

	/**
	 * Only the friend panel's background alpha is checked, and 255 means it is fully opaque.
	 */
	@Test
	public void mineTabLeavesOtherWhiteBackgroundsOpaque() {
		MainActivity main = mineTab();
		click(main, R.id.mine2_fragment_relative_friend);
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.friend_linear);
		assertEquals(255, panel.getBackground().getAlpha());
	}

	@Test
	public void mineTabUnverifiedGoesToVerificationAndExpiredTokenToLogin() throws Exception {
		String phone = "13700000102";
		signedIn(phone);
		MainActivity main = mineTab();
		Context app = RuntimeEnvironment.getApplication();
		// A user who is signed in but not verified gets renz "-1". Top-up and withdraw then open
		// RenZActivity, and the bank entry only shows a toast.
		waitFor("verification state", () -> "-1".equals(app.getSharedPreferences("renz", 0).getString("renz", null)));
		assertEquals("0.00", text(main, R.id.mine2_fragment_tv_money));
		started(main, R.id.mine2_fragment_relative_cz, RenZActivity.class);
		started(main, R.id.mine2_fragment_relative_tx, RenZActivity.class);
		click(main, R.id.mine2_fragment_relative_mybank);
		toast("无需手动绑卡");

		// The new login makes the stored token stale. On the next resume the tab finishes
		// MainActivity, starts login and clears the token.
		signedInElsewhere(phone);
		mainController.pause().resume();
		waitFor("token-invalid", () -> main.isFinishing());
		started(main, LoginActivity.class);
		assertEquals("", token());
	}

	// 2. money records
	@Test
	public void moneyRecordsFilterAndPageThroughWhatTheUserDid() throws Exception {
		String phone = "13700000201";
		String token = verified(phone, 100);
		// verified already makes one recharge, so with these 11 there are 12. Together with the
		// buy below that gives 13 records, which is 10 on the first page and 3 on the second.
		for (int i = 0; i < 11; i++) {
			recharge(phone, 100); // 12 recharges in all
		}
		buy("sxbuy", token, phone, "S601", "1000.0");

		MoneyJLActivity jl = open(mineTab(), R.id.mine2_fragment_relative_zjjl, MoneyJLActivity.class);
		// The newest record comes first, which is the plan purchase as an expense.
		ListView l = list(jl, R.id.moneyjl_activity_list, 10);
		assertEquals("购买-省心计划6个月01期", rowText(l, 0, R.id.moneyjl_item_tv_msg));
		assertEquals("-1000.00", rowText(l, 0, R.id.moneyjl_item_tv_money));
		assertEquals("充值", rowText(l, 1, R.id.moneyjl_item_tv_msg));
		assertEquals("+100.00", rowText(l, 1, R.id.moneyjl_item_tv_money));
		// The time is shown as a date, three spaces, then the time of day.
		assertTrue(rowText(l, 1, R.id.moneyjl_item_tv_time).matches("\\d{4}-\\d\\d-\\d\\d   \\d\\d:\\d\\d:\\d\\d"));
		pullUp(jl, R.id.moneyjl_activity_refresh_view);
		list(jl, R.id.moneyjl_activity_list, 13);

		// type filter: income only, page 1 then page 2 (not page 3, where the old page count would lead)
		click(jl, R.id.moneyjl_activity_linear_type);
		// When the type filter is picked, the item that was tapped takes the label for all types,
		// and the dim background is hidden.
		assertTrue(visible(jl, R.id.moneyjl_activity_linear_typecon));
		click(jl, R.id.moneyjl_activity_tv_in);
		assertEquals("资金收入", text(jl, R.id.moneyjl_activity_tv_type));
		assertEquals("全部类型", text(jl, R.id.moneyjl_activity_tv_in));
		assertFalse(visible(jl, R.id.moneyjl_activity_linear_bg));
		// The filter starts again from page 1. Its 12 income records take two pulls, 10 rows and
		// then 12, and the last row is still a recharge.
		l = list(jl, R.id.moneyjl_activity_list, 10);
		pullUp(jl, R.id.moneyjl_activity_refresh_view);
		l = list(jl, R.id.moneyjl_activity_list, 12);
		assertEquals("+100.00", rowText(l, 11, R.id.moneyjl_item_tv_money));

		// expense only, then a time range over it, then pull-down keeps both filters
		click(jl, R.id.moneyjl_activity_linear_type);
		click(jl, R.id.moneyjl_activity_tv_out);
		// Only one expense exists, which is the plan purchase.
		l = list(jl, R.id.moneyjl_activity_list, 1);
		assertEquals("-1000.00", rowText(l, 0, R.id.moneyjl_item_tv_money));
		click(jl, R.id.moneyjl_activity_linear_time);
		click(jl, R.id.moneyjl_activity_tv_onem);
		assertEquals("1个月内", text(jl, R.id.moneyjl_activity_tv_time));
		list(jl, R.id.moneyjl_activity_list, 1);
		// A pull-down keeps both the expense type and the one-month range, so the same single row
		// comes back.
		pullDown(jl, R.id.moneyjl_activity_refresh_view);
		l = list(jl, R.id.moneyjl_activity_list, 1);
		assertEquals("购买-省心计划6个月01期", rowText(l, 0, R.id.moneyjl_item_tv_msg));
		// back to all types within a month: the 13 records again, paged
		click(jl, R.id.moneyjl_activity_linear_type);
		click(jl, R.id.moneyjl_activity_tv_in); // now labelled 全部类型
		// With all types again, the 13 records page as 10 and then 13.
		list(jl, R.id.moneyjl_activity_list, 10);
		pullUp(jl, R.id.moneyjl_activity_refresh_view);
		list(jl, R.id.moneyjl_activity_list, 13);
	}

	@Test
	public void moneyRecordsStayWhenAPullFailsAndAFilterEmptiesTheList() throws Exception {
		String phone = "13700000202";
		verified(phone, 100);
		for (int i = 0; i < 11; i++) {
			recharge(phone, 100);
		}
		// Opened straight from an Intent, not from the Mine tab.
		MoneyJLActivity jl = launch(MoneyJLActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoneyJLActivity.class));
		list(jl, R.id.moneyjl_activity_list, 10);
		// 12 records give 10 rows, and then 12 after the pull that succeeds.
		failedPullsKeepTheRows(jl, R.id.moneyjl_activity_refresh_view, R.id.moneyjl_activity_list, 10, 12);
		assertFalse(visible(jl, R.id.moneyjl_activity_iv_nojl));

		// another type while the header of a refresh goes back and the new list is on its way
		pullDown(jl, R.id.moneyjl_activity_refresh_view);
		// The type is changed while the refresh header is still going back and the new list is
		// held. After the clock moves on 2 s and the answer is released, the list must show the
		// income page of 10.
		server.hold(true);
		click(jl, R.id.moneyjl_activity_linear_type);
		click(jl, R.id.moneyjl_activity_tv_in);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		server.hold(false);
		list(jl, R.id.moneyjl_activity_list, 10);
	}

	// 3. system messages and the push notification
	@Test
	public void messagesShowUnreadDotsOpenDetailsAndPullDownMarksAllRead() throws Exception {
		// Expects 5 messages, from the signup, the recharge and three notices.
		String phone = "13700000301";
		String token = verified(phone, 100); // 充值成功 and 注册成功, and three notices for everyone
		MsgInformActivity inform = open(mineTab(), R.id.mine2_fragment_relative_newmsg, MsgInformActivity.class);
		ListView l = list(inform, R.id.infrom_activity_list, 5);
		assertEquals("充值成功", rowText(l, 0, R.id.infrom_item_tv_title));
		assertEquals("您已成功充值100.00元。", rowText(l, 0, R.id.infrom_item_tv_con));
		// Every message is unread at first, so each row shows its dot.
		for (int i = 0; i < 5; i++) {
			assertEquals(View.VISIBLE, l.getChildAt(i).findViewById(R.id.inform_item_view).getVisibility());
		}

		// Opening a message passes the page "1" and a message id, and hides that row's dot.
		l.getChildAt(1).performClick();
		MsgDetailsActivity details = next(inform, MsgDetailsActivity.class);
		assertEquals("注册成功", text(details, R.id.details_activity_tv_title));
		assertEquals(rowText(l, 1, R.id.infrom_item_tv_time), text(details, R.id.details_activity_tv_time));
		assertTrue(text(details, R.id.details_activity_tv_con).startsWith("欢迎加入"));
		assertEquals("1", details.getIntent().getStringExtra("page"));
		assertNotNull(details.getIntent().getStringExtra("id"));
		assertEquals(View.INVISIBLE, l.getChildAt(1).findViewById(R.id.inform_item_view).getVisibility());
		click(details, R.id.details_activity_iv_back);
		assertTrue(details.isFinishing());

		// Before the pull-down, the server still reports znstate "1".
		assertEquals("1", call("systemMsgState", "tokenId", token).getJSONObject("data").getString("znstate"));
		pullDown(inform, R.id.infrom_activity_refresh_view);
		// All 5 rows must be back with no dot, and only after that does the server report znstate
		// "0".
		waitFor("all dots hidden", () -> {
			for (int i = 0; i < l.getChildCount(); i++) {
				if (l.getChildAt(i).findViewById(R.id.inform_item_view).getVisibility() == View.VISIBLE) return false;
			}
			return l.getChildCount() == 5;
		});
		assertEquals("0", call("systemMsgState", "tokenId", token).getJSONObject("data").getString("znstate"));

		// a push notification: received does nothing, opened shows the messages
		Application app = RuntimeEnvironment.getApplication();
		// The notification received action starts nothing, while the opened action starts the
		// message list.
		new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent pushed = shadowOf(app).getNextStartedActivity();
		assertEquals(MsgInformActivity.class.getName(), pushed.getComponent().getClassName());
		// The start comes from the application Context, not from an Activity, so Android needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((pushed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void messagesStayWhenAPullFailsOrTheDeviceIsOffline() throws Exception {
		String phone = "13700000302";
		verified(phone, 100);
		// 5 messages plus 10 more recharges make 15, which is 10 rows on page 1 and 15 after page
		// 2.
		for (int i = 0; i < 10; i++) {
			recharge(phone, 100); // 15 messages in all
		}
		Application app = RuntimeEnvironment.getApplication();
		MsgInformActivity inform = launch(MsgInformActivity.class, new Intent(app, MsgInformActivity.class));
		list(inform, R.id.infrom_activity_list, 10);
		failedPullsKeepTheRows(inform, R.id.infrom_activity_refresh_view, R.id.infrom_activity_list, 10, 15);
		// A pull-down goes back to page 1 with its 10 rows, and the offline pull-up below asks for
		// page 2 again.
		pullDown(inform, R.id.infrom_activity_refresh_view);
		list(inform, R.id.infrom_activity_list, 10);

		// offline: a pull-up ends as failed, the rows stay; back online the pull-up asks for page 2 again
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the app fails the pull without asking the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(inform, R.id.infrom_activity_refresh_view, 500, 400, 300, 200, 100); // ends at once, before the footer goes back
		assertEquals("加载失败", text(inform.findViewById(R.id.infrom_activity_refresh_view), R.id.loadstate_tv));
		assertFalse(visible(inform, R.id.infrom_activity_relative_nojl));
		list(inform, R.id.infrom_activity_list, 10);
		// The earlier network info is put back, so the next pull-up asks again.
		shadowOf(cm).setActiveNetworkInfo(online);
		pullUp(inform, R.id.infrom_activity_refresh_view);
		list(inform, R.id.infrom_activity_list, 15);
	}

	// 4. plan holdings
	@Test
	public void planHoldingsListThePlansBought() throws Exception {
		String phone = "13700000401";
		// Buys a 6-month plan for 1000 and a 12-month plan for 2000, which is 3000 in all.
		String token = verified(phone, 3000);
		buy("sxbuy", token, phone, "S601", "1000.0");
		buy("sxbuy", token, phone, "S1202", "2000.0");
		SXLogActivity sx = open(mineTab(), R.id.mine2_fragment_relative_sx, SXLogActivity.class);
		// The newer, 12-month plan is listed first.
		ListView l = list(sx, R.id.sxlog_activity_listview, 2);
		assertEquals("省心计划-12个月", rowText(l, 0, R.id.sxlog_item_tv_title));
		assertEquals("10%", rowText(l, 0, R.id.sxlog_item_tv_ll));
		assertEquals("到期还本付息", rowText(l, 0, R.id.sxlog_item_tv_type));
		assertEquals("2000.00", rowText(l, 0, R.id.sxlog_item_tv_tzbj));
		// At 10% for 12 months, 2000 gives 200.00.
		assertEquals("200.00", rowText(l, 0, R.id.sxlog_item_tv_dssy));
		assertEquals("0.00", rowText(l, 0, R.id.sxlog_item_tv_yssy));
		// The extra-rate line is hidden when the plan has no extra rate, and shown for the 6-month
		// plan's 0.5%.
		assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.sxlog_item_linear_jx).getVisibility());
		assertEquals("省心计划-6个月", rowText(l, 1, R.id.sxlog_item_tv_title));
		assertEquals("8.5%", rowText(l, 1, R.id.sxlog_item_tv_ll));
		assertEquals("0.5%", rowText(l, 1, R.id.sxlog_item_tv_jx));
		// The interest is 1000 × (8.5% + 0.5%) × 6/12, which gives 45.00.
		assertEquals(View.VISIBLE, l.getChildAt(1).findViewById(R.id.sxlog_item_linear_jx).getVisibility());
		assertEquals("45.00", rowText(l, 1, R.id.sxlog_item_tv_dssy));
	}

	@Test
	@Config(qualifiers = "w400dp-h4000dp") // ten of these rows
	public void planHoldingsStayWhenAPullFails() throws Exception {
		String phone = "13700000402";
		String token = verified(phone, 11000);
		// 11 buys give 10 rows and then 11.
		for (int i = 0; i < 11; i++) {
			buy("sxbuy", token, phone, "S601", "1000.0");
		}
		SXLogActivity sx = launch(SXLogActivity.class, new Intent(RuntimeEnvironment.getApplication(), SXLogActivity.class));
		list(sx, R.id.sxlog_activity_listview, 10);
		failedPullsKeepTheRows(sx, R.id.sxlog_activity_refresh_view, R.id.sxlog_activity_listview, 10, 11);
		assertFalse(visible(sx, R.id.sxlog_activity_relative_nojl));
	}

	// 5. bid records in three tabs
	@Test
	public void bidRecordsInThreeTabsAndTheGroupOfATerm() throws Exception {
		// Loan 201 stays open after a bid of 1000. The bid of 15000 on loan 102 fills it, so it
		// shows in the repaying tab.
		String phone = "13700000501";
		String token = verified(phone, 20000);
		buy("buy", token, phone, "201", "1000"); // still open for bids
		buy("buy", token, phone, "102", "15000"); // fills the loan: repaying
		TBLogActivity tb = open(mineTab(), R.id.mine2_fragment_relative_sd, TBLogActivity.class);
		ListView l = list(tb, R.id.tblog_activity_listview, 1);
		assertEquals("资金周转借款201", rowText(l, 0, R.id.tblog_item_tv_title));
		assertEquals("6", rowText(l, 0, R.id.tblog_item_tv_qx));
		assertEquals("1000.00", rowText(l, 0, R.id.tblog_item_tv_jcmoney));
		assertEquals("12%", rowText(l, 0, R.id.tblog_item_tv_nhsy));
		// The values shown on the row come from the server's loan data.
		assertEquals("42%", rowText(l, 0, R.id.tblog_item_tv_jd));
		l.getChildAt(0).performClick();
		assertEquals("201", started(tb, TBMsgActivity1.class).getStringExtra("pid"));

		click(tb, R.id.tblog_activity_tv_hkz);
		// The repaying tab uses the same ListView. The test waits for the row layout that has
		// tblog_item_linear2 visible, which tells it the tab has changed.
		waitFor("the repaying tab", () -> l.getChildCount() == 1 && l.getChildAt(0).findViewById(R.id.tblog_item_linear2).getVisibility() == View.VISIBLE);
		assertEquals("1", rowText(l, 0, R.id.tblog_item_tv_num));
		assertEquals("3", rowText(l, 0, R.id.tblog_item_tv_qx1));
		assertEquals("10年化", rowText(l, 0, R.id.tblog_item_tv_nh));
		l.getChildAt(0).performClick();
		// A repaying row opens the group of loans for its term, and passes the type, rate and term
		// as String extras.
		Intent group = started(tb, TBLogNYActivity.class);
		assertEquals("1", group.getStringExtra("type"));
		assertEquals("10", group.getStringExtra("ll"));
		assertEquals("3", group.getStringExtra("qx"));

		// The group screen is built from the started Intent, so it gets the extras that were just
		// checked.
		TBLogNYActivity ny = Robolectric.buildActivity(TBLogNYActivity.class, group).setup().get();
		assertEquals("3个月-还款中", text(ny, R.id.tblogny_activity_tv_title));
		assertEquals("10年化", text(ny, R.id.tblogny_activity_tv_nh));
		ListView g = list(ny, R.id.tblogny_activity_listview, 1);
		assertEquals("装修借款102", rowText(g, 0, R.id.tblogny_item_tv_title));
		assertEquals("15000.00", rowText(g, 0, R.id.tblogny_item_tv_jcbj));
		assertEquals("0.00", rowText(g, 0, R.id.tblogny_item_tv_ysbx));
		assertEquals("15250.69", rowText(g, 0, R.id.tblogny_item_tv_dsbx));
		g.getChildAt(0).findViewById(R.id.tblogny_item_tv_hkjh).performClick();
		Intent plan = started(ny, YHBXActivity.class);
		// The repayment plan gets type "2", the loan's pid and state "1".
		assertEquals("2", plan.getStringExtra("type"));
		assertEquals("102", plan.getStringExtra("pid"));
		assertEquals("1", plan.getStringExtra("state"));
		g.getChildAt(0).findViewById(R.id.tblogny_item_tv_bdxq).performClick();
		assertEquals("102", started(ny, TBMsgActivity1.class).getStringExtra("pid"));

		// Nothing is settled yet, so the third tab shows its empty view.
		click(tb, R.id.tblog_activity_tv_yjq); // nothing settled yet
		waitFor("the settled tab's empty view", () -> visible(tb, R.id.tblog_activity_relative_nojl));
	}

	@Test
	@Config(qualifiers = "w400dp-h4000dp") // ten of these rows
	public void bidRecordsStayWhenAPullFailsAndATabChangeEmptiesTheList() throws Exception {
		String phone = "13700000502";
		String token = verified(phone, 20000);
		// 11 bids of 50 on the open loan give 10 rows and then 11 in the first tab. The loan that
		// is filled is the only one in the repaying tab.
		for (int i = 0; i < 11; i++) {
			buy("buy", token, phone, "201", "50");
		}
		buy("buy", token, phone, "102", "15000");
		TBLogActivity tb = launch(TBLogActivity.class, new Intent(RuntimeEnvironment.getApplication(), TBLogActivity.class));
		list(tb, R.id.tblog_activity_listview, 10);
		failedPullsKeepTheRows(tb, R.id.tblog_activity_refresh_view, R.id.tblog_activity_listview, 10, 11);
		assertFalse(visible(tb, R.id.tblog_activity_relative_nojl));

		// another tab while the header of a refresh goes back and the new tab's answer is on its way
		pullDown(tb, R.id.tblog_activity_refresh_view);
		// The tab is changed while the refresh header goes back and the answer is held. After 2 s
		// it must show the single repaying loan.
		server.hold(true);
		click(tb, R.id.tblog_activity_tv_hkz);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		server.hold(false);
		ListView l = list(tb, R.id.tblog_activity_listview, 1);

		// the loans of a term: a failed pull leaves the loan shown
		l.getChildAt(0).performClick();
		TBLogNYActivity ny = next(tb, TBLogNYActivity.class);
		list(ny, R.id.tblogny_activity_listview, 1);
		// With only one row, the failed pulls leave that row, and the pull-up that succeeds finds
		// nothing more.
		failedPullsKeepTheRows(ny, R.id.tblogny_activity_refresh_view, R.id.tblogny_activity_listview, 1, 1);
		assertFalse(visible(ny, R.id.tblogny_activity_relative_nojl));
	}

	// 6. withdrawal records
	@Test
	public void withdrawalRecordsListTheWithdrawals() throws Exception {
		String phone = "13700000601";
		String token = verified(phone, 1000);
		// Each withdrawal needs a fresh code. The code is read back from the server and checked
		// before the withdraw call.
		for (String amount : new String[] {"200", "100"}) {
			ok(call("sendCode", "Tel", des(phone), "tag", "【示例平台】"));
			ok(call("checkCode", "Tel", des(phone), "Code", des(server.lastCode(phone))));
			ok(call("withdraw", "token", token, "amount", amount));
		}
		TXJLActivity tx = launch(TXJLActivity.class, new Intent(RuntimeEnvironment.getApplication(), TXJLActivity.class));
		waitFor("total", () -> text(tx, R.id.txjl_activity_tv_money).equals("300.00"));
		ListView l = list(tx, R.id.txjl_activity_list, 2);
		// The newest withdrawal comes first, and the total adds 200 and 100, which gives 300.00.
		assertEquals("100.00", rowText(l, 0, R.id.txjl_item_tv_money));
		assertEquals("200.00", rowText(l, 1, R.id.txjl_item_tv_money));
		assertTrue(rowText(l, 0, R.id.txjl_item_tv_time).matches("\\d{4}-\\d\\d-\\d\\d   \\d\\d:\\d\\d:\\d\\d"));
	}

	// 7. the trial coupon
	@Test
	public void trialCouponLeadsToNewUserListUntilUsed() throws Exception {
		String phone = "13700000701";
		String token = signedIn(phone);
		MainActivity main = mineTab();
		click(main, R.id.mine2_fragment_relative_ty);
		// The Intent the tap started is turned into a controller, so the test can pause and resume
		// the coupon screen later.
		ActivityController<TYActivity> c = Robolectric.buildActivity(TYActivity.class, started(main, TYActivity.class)).setup();
		TYActivity ty = c.get();
		waitFor("coupon", () -> visible(ty, R.id.ty_activity_linear_tyb) && text(ty, R.id.ty_activity_tv_title).equals("体验券--3天"));
		assertEquals("9.86", text(ty, R.id.ty_activity_tv_dqsy));
		assertEquals("0.00", text(ty, R.id.ty_activity_tv_yssy));
		// An unused coupon shows one label and an enabled image that leads to NewhandActivity.
		assertEquals("有效期至: ", text(ty, R.id.ty_activity_tv_type));
		assertTrue(text(ty, R.id.ty_activity_tv_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertEquals(R.drawable.ljsy, shownImage(ty, R.id.ty_activity_iv_click));
		assertTrue(ty.findViewById(R.id.ty_activity_iv_click).isEnabled());
		started(ty, R.id.ty_activity_iv_click, NewhandActivity.class);

		// The coupon is used on the server directly, and the resume makes the screen ask again.
		ok(call("getticketbuy", "tokenId", token)); // used on the new-user list
		c.pause().resume();
		waitFor("coupon earning", () -> text(ty, R.id.ty_activity_tv_type).equals("到期日期: "));
		assertEquals(R.drawable.syz, shownImage(ty, R.id.ty_activity_iv_click));
		// Once used, the coupon shows the other label and image, and the tap is disabled.
		assertFalse(ty.findViewById(R.id.ty_activity_iv_click).isEnabled());
	}

	// 8. invite friends
	@Test
	public void invitePopupSharesToFivePlatforms() {
		MainActivity main = mineTab();
		click(main, R.id.mine2_fragment_relative_friend);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		GridView grid = (GridView) content.findViewById(R.id.friend_popup_gridview);
		// The grid has exactly five entries. Each is built through the adapter and tapped, and the
		// toast names the platform in the order of the array.
		assertEquals(5, grid.getAdapter().getCount());
		String[] labels = {"微信好友", "腾讯QQ", "QQ空间", "朋友圈", "短信"};
		String[] platforms = {"Wechat", "QQ", "QZone", "WechatMoments", "ShortMessage"};
		for (int i = 0; i < 5; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.text)).getText().toString());
			item.performClick();
			assertEquals("分享到" + platforms[i] + ": 星辰钱包", ShadowToast.getTextOfLatestToast());
		}
		// A tap on the content view closes the popup.
		content.performClick();
		waitFor("popup closed", () -> !popup.isShowing());
	}

	// 9. the static page
	@Test
	public void staticPageBackCloses() {
		ZZMsgActivity zz = launch(ZZMsgActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZZMsgActivity.class));
		click(zz, R.id.zzmsg_activity_iv_back);
		assertTrue(zz.isFinishing());
	}

	// empty records and the expired session
	@Test
	public void recordsEmptyForNewUserAndExpiredSession() throws Exception {
		String phone = "13700000901";
		signedIn(phone);
		Context app = RuntimeEnvironment.getApplication();
		MoneyJLActivity jl = launch(MoneyJLActivity.class, new Intent(app, MoneyJLActivity.class));
		// A user who is signed in but has no records sees the empty view on each record screen,
		// and the withdrawal total is 0.00.
		waitFor("no money records", () -> visible(jl, R.id.moneyjl_activity_iv_nojl));
		SXLogActivity sx = launch(SXLogActivity.class, new Intent(app, SXLogActivity.class));
		waitFor("no plans", () -> visible(sx, R.id.sxlog_activity_relative_nojl));
		TBLogActivity tb = launch(TBLogActivity.class, new Intent(app, TBLogActivity.class));
		waitFor("no bids", () -> visible(tb, R.id.tblog_activity_relative_nojl));
		TXJLActivity tx = launch(TXJLActivity.class, new Intent(app, TXJLActivity.class));
		waitFor("no withdrawals", () -> visible(tx, R.id.txjl_activity_relative_nojl));
		assertEquals("0.00", text(tx, R.id.txjl_activity_tv_money));

		signedInElsewhere(phone);
		// Keeps the stale token so that it can be written back before each launch below.
		String stale = token();
		SXLogActivity sx2 = launch(SXLogActivity.class, new Intent(app, SXLogActivity.class));
		toast("获取数据失败");
		// A stale token on the plan list gives a toast and the empty view. The Activity stays
		// open.
		assertTrue(visible(sx2, R.id.sxlog_activity_relative_nojl));
		TYActivity ty = launch(TYActivity.class, new Intent(app, TYActivity.class));
		waitFor("coupon refused", () -> visible(ty, R.id.ty_activity_iv_nojl));
		// Each of these screens clears the token when it is refused, so the stale one is stored
		// again before each launch. Each screen must then finish, start LoginActivity, show the
		// expiry toast and leave the token empty.
		for (Class<? extends Activity> type : java.util.Arrays.asList(MoneyJLActivity.class, MsgInformActivity.class, TXJLActivity.class)) {
			app.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", stale).commit();
			Activity a = launch(type, new Intent(app, type));
			waitFor(type.getSimpleName() + " token-invalid", () -> a.isFinishing());
			started(a, LoginActivity.class);
			assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
			assertEquals("", token());
		}
	}
}
