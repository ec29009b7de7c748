/*
 * Shows the participation records of one product as a paged list, loaded from the server's
 * GetBidder endpoint with pull-to-refresh and load-more. onCreate sets up the status-bar spacer, a
 * loading dialog and the adapter, then requests page 1. After that, pulls call GetHttpTBJL with
 * type 1 (refresh) or type 2 (load more), while type 0 is the first load. Each response is parsed
 * into TBPeopleEntity rows in a per-call buffer and merged into tblist, which MyAdapter reads
 * directly. The shared page counter moves with each pull, and LoadFail undoes a failed load-more
 * step.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.TBPeopleEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyTextView;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 标的参与记录
 * 
 */
public class TBRecordActivity extends Activity {

	/**
	 * The activity itself, used as the context for inflaters, the dialog and toasts.
	 */
	private Context context = this;
	/**
	 * Shown once in initView and dismissed either after a successful first load or on any failure
	 * path.
	 */
	private Dialog dialog;

	private PullableListView listview;
	/**
	 * Rows the adapter shows: a type 1 response replaces this list, while types 0 and 2 append to
	 * it.
	 */
	private List<TBPeopleEntity> tblist;
	private MyAdapter adapter;

	private View lineview;
	private RelativeLayout relative_nojl;// 无记录
	private PullToRefreshLayout refreshLayout;// 刷新或者加载
	private ImageView iv_back;// 返回
	private View bottomview;

	private String getPUrl = HttpUtil.TextURL + "GetBidder";// 标的参与人员
	/**
	 * The next page to request, starting at 1; a pull-down refresh resets it and a load-more
	 * raises it before the request goes out, and lowers it again when that request fails.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbrecord_activity);

		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.tbrecord_activity_view);
		AppUtils.systembar(this, lineview, bottomview);

		ActivityManager.getInstance().addActivity(this);

		// initView runs first because initEvent uses iv_back, which initView looks up.
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.tbrecord_activity_iv_back);
		listview = (PullableListView) findViewById(R.id.tbrecord_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.tbrecord_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.tbrecord_activity_refresh_view);

		// From API 21 the spacer view is resized to the status bar height; on older versions it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.view.ViewGroup.LayoutParams layoutParams = lineview
					.getLayoutParams();

			layoutParams.height = AppUtils.getStatusBarHeight(context);

			lineview.setLayoutParams(layoutParams);
		} else {
			lineview.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		dialog = new Dialog(context, R.style.dialog);
		View localView = inflater.inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) localView.findViewById(R.id.textlogin);
		textlogin.setText("正在加载 . . . ");
		dialog.setContentView(localView);
		// The dialog covers only the first load; pull requests show their own progress in the pull
		// layout.
		dialog.show();

		// The list and adapter exist before the first request, so the callback always has a list
		// to fill.
		tblist = new ArrayList<TBPeopleEntity>();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// The first load passes no pull layout, which is safe because case 0 never uses it.
		GetHttpTBJL(1, null, 0);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A refresh restarts at page 1, and its response replaces tblist rather
						// than appending.
						page = 1;
						GetHttpTBJL(page, pullToRefreshLayout, 1);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// Raised before sending: with three pages shown this asks for page 4, and
						// if that request fails LoadFail puts page back to 3, so the next pull-up
						// asks for 4 again.
						page++;
						GetHttpTBJL(page, pullToRefreshLayout, 2);
					}
				});
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * page is sent as the "page" parameter, pullToRefreshLayout is finished only for types 1 and
	 * 2, and type chooses how rows are merged and which indicator is closed.
	 */
	private void GetHttpTBJL(final int page,
			final PullToRefreshLayout pullToRefreshLayout, final int type) {
		// A buffer of this call's own holds only this response's rows, so the merge below never
		// re-adds rows from an earlier page or from another request still running.
		final List<TBPeopleEntity> pagelist = new ArrayList<TBPeopleEntity>();
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("page", page + "");
			// The product id is the "pid" string extra that the starting intent must carry.
			params.put("productId", getIntent().getStringExtra("pid"));
			HttpUtil.sendHttpByGet(getPUrl, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A non-200 reply here is handled like a failure, but without a toast.
							if (statusCode == 200) {
								// Decoded with the platform default charset.
								String result = new String(responseBody);
								System.out.println("-------result-------"
										+ result);
								JSONObject jsonObject = JSONObject
										.parseObject(result);
								// The response is read only when "state" is "1". "-1" and "-2"
								// fail with different messages, and any other state is ignored
								// without changing the view.
								if (jsonObject.getString("state").equals("1")) {
									JSONArray jsonarray = JSONArray
											.parseArray(jsonObject
													.getString("data"));
									// Each element of "data" is re-parsed as an object; "lilv" is
									// stored but never shown by the adapter.
									for (int i = 0; i < jsonarray.size(); i++) {
										JSONObject dJsonObject = JSONObject
												.parseObject(jsonarray.getString(i));
										TBPeopleEntity entity = new TBPeopleEntity();
										entity.setLilv(dJsonObject
												.getString("lilv"));

										entity.setTime(dJsonObject
												.getString("time"));

										entity.setMoney(dJsonObject
												.getString("money"));

										entity.setName(dJsonObject
												.getString("Bidder"));
										pagelist.add(entity);
									}
									// The no-records view appears only when page 1 comes back
									// empty, on either the first load or a refresh; an empty later
									// page leaves the list showing.
									if (page == 1 && pagelist.size() <= 0) {
										relative_nojl
												.setVisibility(View.VISIBLE);
										refreshLayout
												.setVisibility(View.GONE);
									} else {
										relative_nojl.setVisibility(View.GONE);
										refreshLayout
												.setVisibility(View.VISIBLE);
									}

									switch (type) {
									case 0:
										for (int i = 0; i < pagelist.size(); i++) {
											tblist.add(pagelist.get(i));
										}
										// The dialog is dismissed 260 ms later, after the rows
										// have been handed to the adapter.
										new Handler()
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
															}
														}, 260);
										break;

									case 1:
										// A new list replaces the old one; the adapter reads the
										// tblist field on every call, so it picks up the new list.
										tblist = new ArrayList<TBPeopleEntity>();
										for (int i = 0; i < pagelist.size(); i++) {
											tblist.add(pagelist.get(i));
										}
										new Handler()
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																pullToRefreshLayout
																		.refreshFinish(PullToRefreshLayout.SUCCEED);
															}
														}, 150);
										break;

									case 2:
										// An empty load-more page ends the pull and returns before
										// notifying the adapter; page keeps its increment, so
										// after an empty page 3 the next pull-up asks for page 4.
										if (pagelist.size() <= 0) {
											pullToRefreshLayout
													.loadmoreFinish(PullToRefreshLayout.SUCCEED);
											return;
										}
										for (int i = 0; i < pagelist.size(); i++) {
											tblist.add(pagelist.get(i));
										}
										new Handler()
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																pullToRefreshLayout
																		.loadmoreFinish(PullToRefreshLayout.SUCCEED);
															}
														}, 150);
										break;
									}
									listview.setVisibility(View.INVISIBLE);
									// Makes the list query getCount and getView again against the
									// current tblist.
									adapter.notifyDataSetChanged();
									listview.setVisibility(View.VISIBLE);
								} else if (jsonObject.getString("state")
										.equals("-1")) {
									// The dialog is dismissed on every failure path, even when a
									// pull started the request.
									dialog.dismiss();
									LoadFail(type);
									Toast.makeText(context, R.string.fwqyc,
											Toast.LENGTH_SHORT).show();
								} else if (jsonObject.getString("state")
										.equals("-2")) {
									dialog.dismiss();
									LoadFail(type);
									Toast.makeText(context, "获取数据失败",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								dialog.dismiss();
								LoadFail(type);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialog.dismiss();
							LoadFail(type);
							System.out.println("------statusCode-------"
									+ statusCode);
							// A status of 0 means no HTTP response arrived, so the timeout message
							// is shown; any other status shows the server error message.
							if (statusCode == 0) {
								Toast.makeText(context, R.string.timeout,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.fwqyc,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		} else {
			dialog.dismiss();
			LoadFail(type);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After a failed request: a failed load-more gives its page back, so the next pull-up asks for
	 * that page again, and the pull layout ends the pull as failed and gives way to the no-records
	 * view only when no rows are shown (PullToRefreshLayout.loadFail).
	 */
	private void LoadFail(int type) {
		if (type == 2) {
			page--;
		}
		refreshLayout.loadFail(type, tblist.size() <= 0, relative_nojl);
	}

	/**
	 * Inflates a new row on each call without reusing convertView, so a header hidden on one row
	 * never carries over to another.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a null list, in which case the list has no rows.
			return tblist == null ? 0 : tblist.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed; rows are built only from tblist in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.tbpeople_item, null);
			LinearLayout linear_title = (LinearLayout) view
					.findViewById(R.id.lineartitle);
			MyTextView tv_time = (MyTextView) view
					.findViewById(R.id.tbpeople_item_tv_time);
			MyTextView tv_name = (MyTextView) view
					.findViewById(R.id.tbpeople_item_tv_name);
			MyTextView tv_money = (MyTextView) view
					.findViewById(R.id.tbpeople_item_tv_money);

			// Only the first row keeps the column title.
			if (position != 0) {
				linear_title.setVisibility(View.GONE);
			}

			tv_time.setText(tblist.get(position).getTime());
			tv_name.setText(tblist.get(position).getName());
			// The amount is shown after a currency sign.
			tv_money.setText("￥" + tblist.get(position).getMoney());
			return view;
		}

	}

	/**
	 * Paired with onPause so the analytics agent can track the time spent on this screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
