/*
 * Shows a paged list of entries fetched from the server's getCollectionList endpoint, with
 * pull-down refresh and pull-up load-more. onCreate builds the views, shows a loading dialog and
 * asks for page 1. After that, the refresh listener drives GetHttpSD with mode 1 or 2. Each
 * response is parsed into SDJJEntity rows that GetHttpSD merges into the list field, and MyAdapter
 * then redraws from that field. Server errors, HTTP failures and a missing network all end in
 * LoadFail, and tapping a row opens SDJJActivity for that entry.
 */
package com.mibenia.tzapp.money;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.SDJJEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.CircleProgressBar;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HeJiActivity extends Activity {
	private Context context = this;
	/**
	 * Built once from HttpUtil.TextURL. Every page request is a GET to this address with a single
	 * "page" parameter.
	 */
	private String getsdlistUrl = HttpUtil.TextURL + "getCollectionList";

	private ImageView iv_back;
	private PullableListView listView;
	private RelativeLayout relative_nojl;
	private PullToRefreshLayout refreshLayout;

	private Dialog dialog;
	/**
	 * Page numbers start at 1. onLoadMore raises this before it sends its request, and a failed
	 * load-more lowers it again, so the counter holds the last page loaded or being asked for.
	 */
	private int page = 1;
	/**
	 * Rows shown by the adapter. Modes 0 and 2 append to it, and mode 1 swaps in a new list.
	 */
	private List<SDJJEntity> list;
	private MyAdapter adapter;
	private View bottomview;
	private View lineview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heji_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.heji_activity_view);

		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.heji_activity_iv_back);
		listView = (PullableListView) findViewById(R.id.heji_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.heji_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.heji_activity_refresh_view);

		// From API 21 the spacer view is sized to the status bar height so the content sits below
		// the bar. On older versions the spacer is removed from the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}

		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView text = (TextView) view.findViewById(R.id.textlogin);
		text.setText("正在加载 . . . ");
		dialog.setContentView(view);
		// Shown before the first request. The mode 0 success path closes it, and so does every
		// failure path in GetHttpSD.
		dialog.show();

		// Must exist before the first response arrives, since modes 0 and 2 append to it.
		list = new ArrayList<SDJJEntity>();

		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		// The first load uses mode 0 with no refresh layout. Only modes 1 and 2 touch
		// pullToRefreshLayout, so the null is never dereferenced.
		GetHttpSD(1, null, 0);

		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Refresh starts again from page 1, so the next load-more asks for page 2.
						page = 1;
						GetHttpSD(page, pullToRefreshLayout, 1);
					}

					@Override
					public void onLoadMore(
							final PullToRefreshLayout pullToRefreshLayout) {
						page = page + 1;
						GetHttpSD(page, pullToRefreshLayout, 2);
					}
				});
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * mode selects how a page is merged: 0 appends on first load and closes the loading dialog, 1
	 * replaces the list on pull-to-refresh, and 2 appends on load-more. pagelist is new on every
	 * call and holds only the rows of this response, even when another request is still running.
	 * A failed request keeps the rows shown and ends the pull as failed (LoadFail).
	 */
	@SuppressWarnings("deprecation")
	private void GetHttpSD(final int page,
			final PullToRefreshLayout pullToRefreshLayout, final int mode) {
		final List<SDJJEntity> pagelist = new ArrayList<SDJJEntity>();
		// The network check happens before any request is built, so the offline path never touches
		// the HTTP client.
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			// Sent as text, so page 3 goes out as "3".
			params.put("page", page + "");

			HttpUtil.sendHttpByGet(getsdlistUrl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Only status 200 is parsed. Any other success code leaves the views
							// and the dialog as they are.
							if (statusCode == 200) {
								// Decoded with the platform default charset.
								String resultjj = new String(responseBody);
								System.out
										.println("-------resultjj------"
												+ resultjj);
								SDJJEntity entity;
								JSONObject parseObject = JSONObject
										.parseObject(resultjj);
								// The server's "state" field drives the UI: "1" means data, "-1"
								// and "-2" mean failure, and any other value leaves the views as
								// they are.
								if (parseObject.getString("state").equals("1")) {
									listView.setVisibility(View.VISIBLE);
									JSONArray jsonArray = JSONArray
											.parseArray(parseObject
													.getString("data"));
									// Each array element is read back as text and parsed again.
									// Server keys map to entity fields as term to qixian, progress
									// to jindu, totalNum to allnum, remainMoney to money,
									// interestRate to lilv and availableNum to sycount.
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject parseObject2 = JSONObject
												.parseObject(jsonArray.getString(i));
										entity = new SDJJEntity();
										entity.setDate(parseObject2
												.getString("date"));
										entity.setQixian(parseObject2
												.getString("term"));
										entity.setTitle(parseObject2
												.getString("title"));
										entity.setJindu(parseObject2
												.getString("progress"));
										entity.setAllnum(parseObject2
												.getString("totalNum"));
										entity.setMoney(parseObject2
												.getString("remainMoney"));
										entity.setLilv(parseObject2
												.getString("interestRate"));
										entity.setSycount(parseObject2
												.getString("availableNum"));
										pagelist.add(entity);
									}

									// Example: an empty data array for page 1 (first load or
									// refresh) shows the no-records view and hides the list. An
									// empty page 3 keeps the list visible, because page is not 1.
									if (page == 1 && pagelist.size() <= 0) {
										relative_nojl.setVisibility(View.VISIBLE);
										refreshLayout
												.setVisibility(View.GONE);
									} else {
										relative_nojl.setVisibility(View.GONE);
										refreshLayout
												.setVisibility(View.VISIBLE);
									}

									switch (mode) {
									case 0:
										for (int j = 0; j < pagelist.size(); j++) {
											list.add(pagelist.get(j));
										}

										// new Handler() binds to the looper of the thread running
										// this callback. The dialog is closed 150 ms later, and
										// only if it is still showing by then.
										Handler handler = new Handler();
										/** 使progressDialog 延时消失 */
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (dialog != null
														&& dialog.isShowing())
													dialog.dismiss();
											}
										}, 150);
										break;
									case 1:
										// The old rows are replaced by a new list rather than
										// cleared. The adapter reads the field on every call, so
										// it sees the new list at notifyDataSetChanged.
										list = new ArrayList<SDJJEntity>();
										for (int j = 0; j < pagelist.size(); j++) {
											list.add(pagelist.get(j));
										}

										Handler handler1 = new Handler();
										handler1.postDelayed(new Runnable() {
											@Override
											public void run() {
												pullToRefreshLayout
														.refreshFinish(PullToRefreshLayout.SUCCEED);
											}
										}, 150);
										break;
									case 2:
										// An empty load-more page ends the pull as successful and
										// returns before the redraw, since nothing was added. The
										// page counter keeps its raised value.
										if (pagelist.size() <= 0) {
											pullToRefreshLayout
													.loadmoreFinish(PullToRefreshLayout.SUCCEED);
											return;
										}
										for (int j = 0; j < pagelist.size(); j++) {
											list.add(pagelist.get(j));
										}

										Handler handler2 = new Handler();
										handler2.postDelayed(new Runnable() {
											@Override
											public void run() {
												pullToRefreshLayout
														.loadmoreFinish(PullToRefreshLayout.SUCCEED);
											}
										}, 150);
										break;
									}
									listView.setVisibility(View.INVISIBLE);
									// Redraws from the list field after whichever merge ran above.
									adapter.notifyDataSetChanged();
									listView.setVisibility(View.VISIBLE);
								} else if (parseObject.getString("state")
										.equals("-1")) {
									// On a server failure the no-record view replaces the list
									// only when no rows were loaded.
									dialog.dismiss();
									LoadFail(mode);
									Toast.makeText(context, "获取数据失败",
											Toast.LENGTH_SHORT).show();
								} else if (parseObject.getString("state")
										.equals("-2")) {
									dialog.dismiss();
									LoadFail(mode);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On a transport failure the dialog is closed and the pull ends
							// through LoadFail before the message is shown.
							dialog.dismiss();
							LoadFail(mode);
							System.out.println("------statusCode-------"
									+ statusCode);
							// A status of 0 means no HTTP response arrived, and it is reported
							// with R.string.timeout. Every other code shows R.string.fwqyc.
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
			// Without a network no request is sent. The dialog is closed in every state, and the
			// placeholder is shown only when no rows were loaded.
			dialog.dismiss();
			LoadFail(mode);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * After a failed request: a failed load-more gives its page back, so the next pull-up asks for
	 * that page again, and the pull layout ends the pull as failed and gives way to the no-records
	 * view only when no rows are shown (PullToRefreshLayout.loadFail).
	 */
	private void LoadFail(int mode) {
		if (mode == 2) {
			page = page - 1;
		}
		refreshLayout.loadFail(mode, list.size() <= 0, relative_nojl);
	}

	/**
	 * Binds each SDJJEntity to a money_item row. Rows are reused through the Optimize holder kept
	 * as the view's tag.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is null, so the adapter can be attached before any data
			// exists.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Optimize optimize;
			// A new row is inflated and its views are looked up once. Recycled rows get the same
			// views back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.money_item, parent, false);
				optimize = new Optimize();
				optimize.tv_jd = (TextView) convertView
						.findViewById(R.id.money_item_tv_jd);
				optimize.tv_qx = (TextView) convertView
						.findViewById(R.id.money_item_tv_qx);
				optimize.tv_lll = (TextView) convertView
						.findViewById(R.id.money_item_tv_lll);
				optimize.tv_sy = (TextView) convertView
						.findViewById(R.id.money_item_tv_synum);
				optimize.tv_all = (TextView) convertView
						.findViewById(R.id.money_item_tv_allnum);
				optimize.tv_text = (TextView) convertView
						.findViewById(R.id.money_item_tv_text);
				optimize.tv_text1 = (TextView) convertView
						.findViewById(R.id.money_item_tv_text1);
				optimize.tv_text2 = (TextView) convertView
						.findViewById(R.id.money_item_tv_text2);
				optimize.tv_text3 = (TextView) convertView
						.findViewById(R.id.money_item_tv_text3);
				optimize.tv_text4 = (TextView) convertView
						.findViewById(R.id.money_item_tv_text4);
				optimize.tv_text5 = (TextView) convertView
						.findViewById(R.id.money_item_tv_text5);
				optimize.tv_title = (TextView) convertView
						.findViewById(R.id.money_item_tv_title);
				optimize.tv_shul = (TextView) convertView
						.findViewById(R.id.money_item_tv_shuliang);
				optimize.circleProgressBar = (CircleProgressBar) convertView
						.findViewById(R.id.money_item_pbar);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// sycount must be integer text, because Integer.parseInt throws NumberFormatException
			// otherwise. A count above 0 gets the normal palette, and 0 or less turns the row
			// grey: "0" gives #b3b3b3 everywhere. Both branches set all thirteen text colours, so
			// a recycled row never keeps colours from its earlier entry.
			if (Integer.parseInt(list.get(position).getSycount()) > 0) {
				optimize.tv_sy
						.setTextColor(Color.parseColor("#4a8af4"));
				optimize.tv_all.setTextColor(Color
						.parseColor("#666666"));
				optimize.tv_jd.setTextColor(Color
						.parseColor("#282828"));
				optimize.tv_qx.setTextColor(Color
						.parseColor("#282828"));
				optimize.tv_shul.setTextColor(Color
						.parseColor("#989898"));
				optimize.tv_text.setTextColor(Color
						.parseColor("#ff7529"));
				optimize.tv_text1.setTextColor(Color
						.parseColor("#989898"));
				optimize.tv_text2.setTextColor(Color
						.parseColor("#282828"));
				optimize.tv_text3.setTextColor(Color
						.parseColor("#989898"));
				optimize.tv_text4.setTextColor(Color
						.parseColor("#666666"));
				optimize.tv_text5.setTextColor(Color
						.parseColor("#666666"));
				optimize.tv_title.setTextColor(Color
						.parseColor("#282828"));
				optimize.tv_lll
						.setTextColor(Color.parseColor("#ff7529"));
			} else {
				optimize.tv_jd
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_qx
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_sy
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_all
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_shul
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text1
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text2
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text3
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text4
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_text5
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_title
						.setTextColor(Color.parseColor("#b3b3b3"));
				optimize.tv_lll
						.setTextColor(Color.parseColor("#b3b3b3"));

			}

			optimize.tv_sy.setText(list.get(position).getSycount());
			optimize.tv_all.setText(list.get(position).getAllnum());
			optimize.tv_qx.setText(list.get(position).getQixian());
			optimize.tv_title.setText("神灯合集 : "
					+ list.get(position).getTitle());
			optimize.tv_shul.setText("剩余数量 : "
					+ list.get(position).getSycount() + "个");
			optimize.tv_jd.setText(list.get(position).getJindu());
			// Keeps the text before the first "%". For example, "8.5%" shows "8.5", and a value
			// without "%" is shown whole.
			optimize.tv_lll.setText(list.get(position).getLilv().split("%")[0]);
			// The ring's maximum is the total count and its progress is the remaining count. For
			// example, totalNum "100" and availableNum "40" draw 40 of 100, and both must be
			// integer text.
			optimize.circleProgressBar.setMax(Integer.parseInt(list
					.get(position).getAllnum()));
			optimize.circleProgressBar.setProgress(
					Integer.parseInt(list.get(position).getSycount()), 580);

			// The listener is replaced on every bind, so a recycled row opens the entry at its
			// current position. The entry's date and term are passed as the "date" and "qx"
			// extras.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SDJJActivity.class);
					intent.putExtra("date", list.get(position).getDate());
					intent.putExtra("qx", list.get(position).getQixian());
					AppUtils.JumpActivity(HeJiActivity.this, intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the views of one row and is stored as that row's tag.
	 */
	class Optimize {
		CircleProgressBar circleProgressBar;
		TextView tv_sy, tv_jd, tv_qx, tv_lll, tv_title, tv_shul, tv_all;
		TextView tv_text, tv_text1, tv_text2, tv_text3, tv_text4, tv_text5;
	}

	/**
	 * Pairs with onPause so the Umeng analytics agent records when this screen starts and stops
	 * being visible.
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
