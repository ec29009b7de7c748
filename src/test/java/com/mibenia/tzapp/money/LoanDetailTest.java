/*
 * Checks the loan detail page and the pages it opens, reading the shown texts against the figures
 * of the server's loans. detail opens the page with a pid extra and waits for its title. The tests
 * then click the page's rows to reach the borrower, credit score, repayment plan and bid record
 * pages. star and cell read list items by asking an adapter for a fresh view of one position. The
 * bid record tests page through GetBidder by dragging the pull layout, then compare the page
 * parameters the server received.
 */
package com.mibenia.tzapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PullToRefreshLayout;

/** The loan detail and the pages it opens (borrower, credit score, repayment plan, bid records). */
public class LoanDetailTest extends AppTestBase {

	/** Opens the detail page of a loan as a home card, a collection or the bid records do (extra pid) and waits for it. */
	static TBMsgActivity1 detail(String pid) {
		TBMsgActivity1 a = launch(TBMsgActivity1.class,
				new Intent(RuntimeEnvironment.getApplication(), TBMsgActivity1.class).putExtra("pid", pid));
		// The title stays empty until the detail answer is shown, so a non-empty title marks the
		// load as done.
		waitFor("the loan's details", () -> text(a, R.id.tbmsg1_activity_tv_title).length() > 0);
		return a;
	}

	/**
	 * Returns the drawable resource the star at that position was created from. It asks the
	 * adapter for a new view instead of reading an on-screen child, so the grid need not be laid
	 * out.
	 */
	static int star(GridView grid, int position) {
		ImageView iv = (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.xydj_item_iv_xx);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads one TextView from a freshly built row of the adapter, with no parent and no recycled
	 * view.
	 */
	static String cell(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void loanDetailShowsFiguresStarsIncomeAndSteps() throws Exception {
		verified("13900000001", "1000");
		TBMsgActivity1 a = detail("201"); // 50000 at 12% over 6 months, 20000 bid, borrower level 4.5
		waitFor("the balance", () -> text(a, R.id.tbmsg1_activity_tv_yue).equals("(余额1000.00元)"));
		assertEquals("资金周转借款201", text(a, R.id.tbmsg1_activity_tv_title));
		// The code is SD, eight digits, then the pid.
		assertTrue(text(a, R.id.tbmsg1_activity_tv_code).matches("SD\\d{8}201"));
		assertEquals("12.00", text(a, R.id.tbmsg1_activity_tv_ll));
		assertEquals("6", text(a, R.id.tbmsg1_activity_tv_qx));
		assertEquals("50000.00元", text(a, R.id.tbmsg1_activity_tv_money));
		// Equal monthly instalments: 50000 at 1% a month over 6 months is 50000 x 0.01 / (1 -
		// 1.01^-6), about 8627.42.
		assertEquals("8627.42元", text(a, R.id.tbmsg1_activity_tv_yhbx));
		assertEquals("剩余6期", text(a, R.id.tbmsg1_activity_tv_hkjh));
		// 50000 - 20000 already bid = 30000 open.
		assertEquals("30000.00", text(a, R.id.tbmsg1_activity_tv_ktmoney));
		assertEquals("投标中", text(a, R.id.tbmsg1_activity_tv_type));
		assertTrue(a.findViewById(R.id.tbmsg1_activity_bt_tb).isEnabled());
		// A level of 4.5 gives four stars drawn with blue_xx and a fifth drawn with ban_xx.
		GridView grid = (GridView) a.findViewById(R.id.tbmsg1_activity_gridview);
		for (int i = 0; i < 4; i++) {
			assertEquals(R.drawable.blue_xx, star(grid, i));
		}
		assertEquals(R.drawable.ban_xx, star(grid, 4));

		EditText money = (EditText) a.findViewById(R.id.tbmsg1_activity_et_money);
		money.setText("1200");
		// 42.35 follows from the unrounded instalment 207.0578: 6 x 207.0578 is about 1242.35,
		// while 6 x 207.06 would give 42.36.
		assertEquals("42.35", text(a, R.id.tbmsg1_activity_tv_sy)); // equal instalments: 6 x 207.06 - 1200
		money.setText("");
		// An empty field counts as no amount, so the income shows 0.00.
		assertEquals("0.00", text(a, R.id.tbmsg1_activity_tv_sy));
		// On this page the step is 50 and the field holds whole numbers: plus on an empty field
		// gives 50, then 50 + 50 + 50 - 50 = 100.
		click(a, R.id.tbmsg1_activity_linear_add);
		assertEquals("50", money.getText().toString());
		click(a, R.id.tbmsg1_activity_linear_add);
		click(a, R.id.tbmsg1_activity_linear_add);
		click(a, R.id.tbmsg1_activity_linear_jian);
		assertEquals("100", money.getText().toString());
		money.setText("30");
		click(a, R.id.tbmsg1_activity_linear_jian);
		assertEquals("0", money.getText().toString()); // never below 0
		// 29950 + 50 reaches exactly the 30000 open, and a further plus is refused with a toast.
		money.setText("29950");
		click(a, R.id.tbmsg1_activity_linear_add);
		assertEquals("30000", money.getText().toString());
		click(a, R.id.tbmsg1_activity_linear_add);
		assertEquals("30000", money.getText().toString()); // capped at what remains
		toast("已是此标最大购买金额");
		// An amount above the open amount is clamped as soon as it is typed, with no button press.
		money.setText("99999");
		assertEquals("30000", money.getText().toString());

		// Loan 203 is full, so its status and button both show it as full and the button is
		// disabled.
		TBMsgActivity1 full = detail("203");
		assertEquals("已满标", text(full, R.id.tbmsg1_activity_tv_type));
		assertEquals("已满标", text(full, R.id.tbmsg1_activity_bt_tb));
		assertFalse(full.findViewById(R.id.tbmsg1_activity_bt_tb).isEnabled());
	}

	@Test
	public void borrowerInformationWithLoanHistory() {
		TBMsgActivity1 a = detail("201");
		// The borrower row opens LoanPMsgActivity with that loan's borrower.
		click(a, R.id.tbmsg1_activity_relative_pmsg);
		LoanPMsgActivity p = next(a, LoanPMsgActivity.class);
		assertEquals("男", text(p, R.id.loanpmsg_activity_tv_sex));
		assertEquals("38", text(p, R.id.loanpmsg_activity_tv_age));
		assertEquals("销售经理", text(p, R.id.loanpmsg_activity_tv_zhiye));
		assertEquals("本科", text(p, R.id.loanpmsg_activity_tv_xueli));
		assertEquals("已婚", text(p, R.id.loanpmsg_activity_tv_hunyin));
		assertEquals("15000.00元", text(p, R.id.loanpmsg_activity_tv_ysr));
		assertEquals("山东省济南市历下区", text(p, R.id.loanpmsg_activity_tv_address));
		ListAdapter rows = ((ListView) p.findViewById(R.id.loanpmsg_activity_listview)).getAdapter();
		assertEquals(2, rows.getCount()); // this loan and one earlier, settled loan
		assertEquals("6个月", cell(rows, 0, R.id.load_item_tv_qx));
		assertEquals("投标中", cell(rows, 0, R.id.load_item_tv_type));
		assertEquals("50000元", cell(rows, 0, R.id.load_item_tv_money));
		assertEquals("已结清", cell(rows, 1, R.id.load_item_tv_type));
		assertEquals("25000元", cell(rows, 1, R.id.load_item_tv_money));
		// With rows present, the no-records view is gone.
		assertEquals(View.GONE, p.findViewById(R.id.loadpmsg_activity_tv_nojl).getVisibility());
	}

	@Test
	public void borrowerHistoryShowsEachStatusUnderItsHeader() {
		TBMsgActivity1 a = detail("201");
		click(a, R.id.tbmsg1_activity_relative_pmsg);
		LoanPMsgActivity p = next(a, LoanPMsgActivity.class);
		ListView list = (ListView) p.findViewById(R.id.loanpmsg_activity_listview);
		// The header column's width after layout. Each row's status cell must have the same width
		// so the column lines up.
		int header = p.findViewById(R.id.loadpmsg_activity_tv_text).getWidth();
		assertTrue(header > 0);
		// The wait needs both rows drawn and the second row's width matching; the first row is
		// checked right after.
		waitFor("the status column", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.load_item_tv_type).getWidth() == header);
		assertEquals(header, list.getChildAt(0).findViewById(R.id.load_item_tv_type).getWidth());
	}

	@Test
	public void loanRateShowsTwoDecimals() {
		// A rate of 13.5 is still shown with two decimals.
		assertEquals("13.50", text(detail("202"), R.id.tbmsg1_activity_tv_ll)); // 12 months at 13.5%
	}

	@Test
	public void creditScorePage() throws Exception {
		TBMsgActivity1 a = detail("203");
		click(a, R.id.tbmsg1_activity_relative_zm);
		ZMActivity z = next(a, ZMActivity.class);
		// The expected text is built from the assessment date the server itself returns for loan
		// 203.
		String date = call("GetLiCaiListDetail", "productId", "203").getJSONObject("data").getString("zhimatime");
		assertEquals("信用分 630\n评估时间：" + date, text(z, R.id.zm_activity_sesame));
	}

	@Test
	public void repaymentPlanOfLoanAndOfOwnInvestment() throws Exception {
		TBMsgActivity1 a = detail("201");
		click(a, R.id.tbmsg1_activity_relative_hkjh);
		YHBXActivity plan = next(a, YHBXActivity.class);
		// The plan arrives asynchronously, so the wait holds until the list has its adapter.
		waitFor("the plan", () -> ((ListView) plan.findViewById(R.id.yhbx_activity_listview)).getAdapter() != null);
		ListAdapter rows = ((ListView) plan.findViewById(R.id.yhbx_activity_listview)).getAdapter();
		// Six monthly rows of the 8627.42 instalment, and even the last one is still unpaid.
		assertEquals(6, rows.getCount());
		assertEquals("8627.42", cell(rows, 0, R.id.yhbx_item_tv_money));
		assertEquals("待还", cell(rows, 5, R.id.yhbx_item_tv_type));

		// the user takes the last 12000 of loan 101 (3 months at 10%): it is full and repaying
		String token = verified("13900000002", "12000");
		// State 1 means the buy went through, as in the bid tests.
		assertEquals("1", call("buy", "pid", "101", "tokenId", token, "tel", "13900000002", "money", "12000").getString("state"));
		// The first entry Getyjqing returns for term 3 supplies the pid and state the plan page is
		// opened with.
		JSONObject own = call("Getyjqing", "tokenId", token, "qixian", "3", "type", "1").getJSONArray("data").getJSONObject(0);
		// type 2 opens the plan of the signed-in user's own investment rather than the whole
		// loan's plan.
		YHBXActivity mine = launch(YHBXActivity.class, new Intent(RuntimeEnvironment.getApplication(), YHBXActivity.class)
				.putExtra("type", "2").putExtra("pid", own.getString("productId")).putExtra("state", own.getString("state")));
		waitFor("the own plan", () -> ((ListView) mine.findViewById(R.id.yhbx_activity_listview)).getAdapter() != null);
		rows = ((ListView) mine.findViewById(R.id.yhbx_activity_listview)).getAdapter();
		assertEquals(3, rows.getCount());
		// 12000 at 10%/12 a month over 3 months is 12000 x 0.008333 / (1 - 1.008333^-3), about
		// 4066.85.
		assertEquals("4066.85", cell(rows, 0, R.id.yhbx_item_tv_money)); // the user's share, not the loan's 20000
		assertEquals("待还", cell(rows, 0, R.id.yhbx_item_tv_type));

		// someone else's plan of the same loan holds nothing of theirs
		verified("13900000003", "100");
		YHBXActivity none = launch(YHBXActivity.class, new Intent(RuntimeEnvironment.getApplication(), YHBXActivity.class)
				.putExtra("type", "2").putExtra("pid", "101").putExtra("state", "1"));
		waitFor("the empty plan", () -> none.findViewById(R.id.yhbx_activity_relative_nojl).getVisibility() == View.VISIBLE);
	}

	@Test
	public void bidRecordsRefreshAndLoadMore() throws Exception {
		String token = verified("13900000004", "1000");
		// Ten bids of 50 by this user, each answered with state 1.
		for (int i = 0; i < 10; i++) {
			assertEquals("1", call("buy", "pid", "201", "tokenId", token, "tel", "13900000004", "money", "50").getString("state"));
		}
		TBMsgActivity1 a = detail("201"); // 3 earlier bids + 10 of this user, 10 a page
		click(a, R.id.tbmsg1_activity_relative_tbjl);
		TBRecordActivity r = next(a, TBRecordActivity.class);
		ListView list = (ListView) r.findViewById(R.id.tbrecord_activity_listview);
		// Bids come newest first, so this user's bids fill page 1.
		waitFor("page 1", () -> list.getAdapter().getCount() == 10);
		assertEquals("139****0004", cell(list.getAdapter(), 0, R.id.tbpeople_item_tv_name));
		assertEquals("￥50.00", cell(list.getAdapter(), 0, R.id.tbpeople_item_tv_money));

		PullToRefreshLayout pull = (PullToRefreshLayout) r.findViewById(R.id.tbrecord_activity_refresh_view);
		TextView loadState = (TextView) r.findViewById(R.id.loadstate_tv);
		// Load more starts only once the list is scrolled to its last row, so the selection is set
		// and its effect waited for before the drag.
		list.setSelection(9);
		waitFor("the list's end", () -> list.getLastVisiblePosition() == 9);
		// Y falls from 500 to 100, an upward drag that asks for the next page.
		drag(pull, 500, 400, 300, 200, 100);
		// Page 2 brings the 3 remaining bids: 10 + 3 = 13.
		waitFor("page 2", () -> list.getAdapter().getCount() == 13);
		waitFor("load more to finish", () -> loadState.getText().toString().equals(r.getString(R.string.pullup_to_load)));
		list.setSelection(12);
		waitFor("the list's end", () -> list.getLastVisiblePosition() == 12);
		drag(pull, 500, 400, 300, 200, 100); // page 3 is empty: the rows stay
		// An empty page still ends as a success, and the footer then returns to its idle text.
		waitFor("load more to finish", () -> loadState.getText().toString().equals(r.getString(R.string.load_succeed)));
		waitFor("the footer to close", () -> loadState.getText().toString().equals(r.getString(R.string.pullup_to_load)));
		assertEquals(13, list.getAdapter().getCount());

		// After a new 100 bid, a pull-down from the top (Y rising) refreshes from page 1. The
		// newest row is 100.00, and the list is cut back to one page of 10.
		assertEquals("1", call("buy", "pid", "201", "tokenId", token, "tel", "13900000004", "money", "100").getString("state"));
		list.setSelection(0);
		waitFor("the list's top", () -> list.getFirstVisiblePosition() == 0);
		drag(pull, 100, 200, 300, 400, 500);
		waitFor("the refresh", () -> cell(list.getAdapter(), 0, R.id.tbpeople_item_tv_money).equals("￥100.00"));
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void creditScoreRowWaitsForTheDetails() throws Exception {
		// Holding the server keeps the detail answer from arriving.
		server.hold(true);
		TBMsgActivity1 a = launch(TBMsgActivity1.class,
				new Intent(RuntimeEnvironment.getApplication(), TBMsgActivity1.class).putExtra("pid", "203"));
		ShadowDialog.getLatestDialog().cancel(); // the back key takes the loading dialog away
		// Without the details, the credit score row starts nothing.
		click(a, R.id.tbmsg1_activity_relative_zm);
		assertNull(shadowOf(a).peekNextStartedActivity());
		server.hold(false);
		waitFor("the loan's details", () -> text(a, R.id.tbmsg1_activity_tv_title).length() > 0);
		// Once the details have come, the same click opens ZMActivity.
		click(a, R.id.tbmsg1_activity_relative_zm);
		String date = call("GetLiCaiListDetail", "productId", "203").getJSONObject("data").getString("zhimatime");
		assertEquals("信用分 630\n评估时间：" + date, text(next(a, ZMActivity.class), R.id.zm_activity_sesame));
	}

	@Test
	public void bidRecordsKeepTheirRowsWhenAPullFails() {
		TBMsgActivity1 a = detail("201"); // 3 bids
		click(a, R.id.tbmsg1_activity_relative_tbjl);
		TBRecordActivity r = next(a, TBRecordActivity.class);
		ListView list = (ListView) r.findViewById(R.id.tbrecord_activity_listview);
		waitFor("the bids", () -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		int pull = R.id.tbrecord_activity_refresh_view;
		server.fail(true); // a timeout or a server error
		// The failed refresh keeps the 3 rows, and the state text shows the failure.
		pullDown(r, pull);
		assertEquals("刷新失败", text(r, R.id.state_tv));
		server.fail(false);
		// Load more answered with state -1 fails with the server-error toast; state -2 below fails
		// with the data-failure toast.
		server.answer("GetBidder", "{\"state\":\"-1\"}");
		pullUp(r, pull);
		assertEquals("加载失败", text(r, R.id.loadstate_tv));
		toast(r.getString(R.string.fwqyc));
		server.answer("GetBidder", "{\"state\":\"-2\"}");
		pullUp(r, pull);
		assertEquals("加载失败", text(r, R.id.loadstate_tv));
		toast("获取数据失败");
		// null removes the canned answer, so later requests get the normal one.
		server.answer("GetBidder", null);
		// offline: no request, and the footer goes back
		ConnectivityManager cm = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the pull-up shows the no-network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(r, pull, 500, 400, 300, 200, 100);
		toast(r.getString(R.string.nonet));
		waitFor("the footer to close", () -> text(r, R.id.loadstate_tv).equals(r.getString(R.string.pullup_to_load)));
		// The saved network info is restored so the last pull-up reaches the server.
		shadowOf(cm).setActiveNetworkInfo(net);
		pullUp(r, pull);
		assertEquals("加载成功", text(r, R.id.loadstate_tv));
		assertEquals(3, list.getAdapter().getCount());
		MoneyTest.shown(r, pull, R.id.tbrecord_activity_relative_nojl);
		// Page 1 on open, page 1 for the failed refresh, and page 2 for the -1 answer, the -2
		// answer and the successful load; the offline pull adds no request.
		assertEquals(Arrays.asList("1", "1", "2", "2", "2"), MoneyTest.pages(server.requests(), "GetBidder"));
	}
}
