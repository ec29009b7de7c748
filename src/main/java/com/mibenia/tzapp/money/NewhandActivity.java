/*
 * Shows a paged list of SXJHEntity rows under a header block, both filled from the Newbie2
 * endpoint. onCreate builds the header, then initView shows a loading dialog, attaches MyAdapter
 * and requests page 1. The pull-to-refresh and load-more listeners move the page field and call
 * GetNewList with a type code. GetNewList parses each response into the header texts, the time
 * field and a per-request list, then merges that list into mlist according to the type, and
 * MyAdapter reads mlist directly. Every failure path goes through LoadFail, and tapping the header
 * or a row opens a detail activity with values taken from these fields.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.SXJHEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewhandActivity extends Activity {
	private ImageView iv_back;
	private View bottomview,lineview;
	/**
	 * Captured by the anonymous listeners and the adapter, which need a Context for toasts,
	 * inflation and intents.
	 */
	private Context context = this;
	private PullableListView listView;
	private View headerView;
	/**
	 * Every request, first load, refresh and load-more alike, goes to this one URL and differs
	 * only in the page parameter.
	 */
	private String getnewurl = HttpUtil.TextURL + "Newbie2";
	/**
	 * The rows the adapter shows. Refresh swaps in a new list, so anything that reads rows must go
	 * through this field rather than keep its own reference.
	 */
	private List<SXJHEntity> mlist;
	private RelativeLayout relative_nojl;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Next page to request. The listeners set it before each call, and LoadFail steps it back
	 * after a failed load-more.
	 */
	private int page = 1;
	/**
	 * Holds the last formatted rate, written by both getView and the row click handler.
	 */
	private String ll;
	private TextView tv_tysy, tv_tyqx;
	private RelativeLayout relative_ty;
	/**
	 * Copied from data.time of the latest successful response and passed on when the header is
	 * tapped.
	 */
	private String time;
	private Dialog dialog;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhand_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.newhand_activity_view);
		AppUtils.systembar(NewhandActivity.this, lineview, bottomview);

		ActivityManager.getInstance().addActivity(this);
		headerView = LayoutInflater.from(context).inflate(
				R.layout.newhand_head, null);
		tv_tyqx = (TextView) headerView.findViewById(R.id.newhand_head_tv_qx);
		tv_tysy = (TextView) headerView.findViewById(R.id.newhand_head_tv_sy);
		relative_ty = (RelativeLayout) headerView
				.findViewById(R.id.newhand_head_relative_tiyan);
		// The header's extras come from the latest successful response. Before one arrives, they
		// carry whatever text the inflated header layout holds and a null time.
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, TYNYActivity.class);
				intent.putExtra("time", time);
				intent.putExtra("sy", tv_tysy.getText().toString());
				intent.putExtra("qx", tv_tyqx.getText().toString());
				AppUtils.JumpActivity(NewhandActivity.this, intent);
			}
		});
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.newhand_activity_iv_back);
		listView = (PullableListView) findViewById(R.id.newhand_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.newhand_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.newhand_activity_refresh_view);
		// From Lollipop on, lineview is resized to the status bar height. On older versions it is
		// removed entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// The loading dialog is shown only here, before the first request. It is dismissed 150 ms
		// after a first-load success, and on every failure path.
		dialog = new Dialog(context, R.style.dialog);
		View inflate = LayoutInflater.from(context).inflate(
				R.layout.login_dialog, null);
		TextView textlogin = (TextView) inflate.findViewById(R.id.textlogin);
		textlogin.setText("正在加载 . . . ");
		dialog.setContentView(inflate);
		dialog.show();
		mlist = new ArrayList<>();
		// The header has to be added before setAdapter so that it scrolls with the rows, and every
		// row position in the list view is therefore offset by one.
		listView.addHeaderView(headerView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Type 0 appends to the empty mlist. No pull layout is passed, so the later branches must
		// not touch pullToRefreshLayout for this type.
		GetNewList(1, null, 0);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						page = 1;
						GetNewList(page, pullToRefreshLayout, 1);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// Example: if page is 2, the pull-up requests page 3. If that request
						// fails, LoadFail puts page back to 2, so the next pull-up requests page 3
						// again.
						page = page + 1;
						GetNewList(page, pullToRefreshLayout, 2);
					}
				});
	}

	private void initEvent() {
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// type: 0 = first load, 1 = pull to refresh, 2 = load more
	private void GetNewList(final int page,
			final PullToRefreshLayout pullToRefreshLayout, final int type) {
		// Each request gets a page buffer of its own, so a second request that starts before the
		// first returns does not fill the buffer the first one is filling.
		final List<SXJHEntity> pagelist = new ArrayList<>();
		if (AppUtils.IsNet(context)) {
			SharedPreferences preferences = getSharedPreferences("token",
					Context.MODE_PRIVATE);
			// An empty token is sent when none has been stored.
			String token = preferences.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			params.put("page", page + "");
			HttpUtil.sendHttpByGet(getnewurl, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							System.out.println("------statusCode-------"
									+ statusCode);
							// A status of 0 means no HTTP response arrived at all, so the
							// R.string.timeout toast is shown. Any real status gets the
							// R.string.fwqyc toast.
							if (statusCode == 0) {
								Toast.makeText(context, R.string.timeout,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, R.string.fwqyc,
										Toast.LENGTH_SHORT).show();
							}
							dialog.dismiss();
							LoadFail(type);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								System.out.println("-------new**result--------"
										+ (new String(responseBody)));
								JSONObject jsonObject = JSONObject
										.parseObject(new String(responseBody));
								// Only a top-level state of "1" counts as success. Any other value
								// takes the failure branch below.
								if (jsonObject.getString("state").equals("1")) {

									JSONObject jsonDATA = JSONObject
											.parseObject(jsonObject
													.getString("data"));

									JSONArray jsonArray = JSONArray
											.parseArray(jsonDATA
													.getString("list"));
									time = jsonDATA.getString("time");
									DecimalFormat df = new DecimalFormat(
											"0.00");
									// Example: a shouyi of "12.5" is shown as "12.50".
									tv_tysy.setText(df.format(Double
											.parseDouble(jsonDATA
													.getString("shouyi"))));
									tv_tyqx.setText(jsonDATA
											.getString("qixian"));
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject jo = JSONObject
												.parseObject(jsonArray
														.getString(i));
										SXJHEntity entity = new SXJHEntity();
										entity.setPid(jo.getString("pid"));
										entity.setQt(jo.getString("qitou"));
										entity.setQx(jo.getString("qixian"));
										entity.setLilv(jo.getString("lilv"));
										entity.setJindu(jo.getString("jindu"));
										entity.setTitle(jo.getString("title"));
										entity.setMoney(jo.getString("money"));
										pagelist.add(entity);
									}
									// Only an empty first page swaps the list for the no-records
									// view. An empty later page keeps the rows already shown.
									if (page == 1 && pagelist.size() <= 0) {
										relative_nojl
												.setVisibility(View.VISIBLE);
										refreshLayout.setVisibility(View.GONE);
									} else {
										relative_nojl.setVisibility(View.GONE);
										refreshLayout
												.setVisibility(View.VISIBLE);
									}
									// The inner data.state is separate from the outer state and
									// only decides whether the relative_ty block in the header is
									// visible.
									if (jsonDATA.getString("state")
											.equals("1")) {
										relative_ty.setVisibility(View.VISIBLE);
									} else {
										relative_ty.setVisibility(View.GONE);
									}
									// Type 0 and type 2 append the page to mlist. Type 1 replaces
									// mlist with the page. Each pull is ended 150 ms later.
									switch (type

									) {
									case 0:
										for (int i = 0; i < pagelist.size(); i++) {
											mlist.add(pagelist.get(i));
										}
										new Handler()
												.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																dialog.dismiss();
															}
														}, 150);

										break;
									case 1:
										mlist = new ArrayList<>();
										for (int i = 0; i < pagelist.size(); i++) {
											mlist.add(pagelist.get(i));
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
										// An empty load-more page ends the pull at once and
										// returns before the adapter refresh, since no rows were
										// added. The page field stays advanced.
										if (pagelist.size() <= 0) {
											pullToRefreshLayout
													.loadmoreFinish(PullToRefreshLayout.SUCCEED);
											return;
										}
										for (int i = 0; i < pagelist.size(); i++) {
											mlist.add(pagelist.get(i));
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

									default:
										break;
									}
									// Reached after every successful type except an empty
									// load-more, so the list redraws from whatever mlist now
									// holds.
									listView.setVisibility(View.INVISIBLE);
									adapter.notifyDataSetChanged();
									listView.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(context, R.string.fwqyc,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									LoadFail(type);
								}
							} else {
								dialog.dismiss();
								LoadFail(type);
							}
						}
					});
		} else {
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			LoadFail(type);
		}

	}

	/**
	 * After a failed request: a failed load-more gives its page back, so the next pull-up asks for
	 * that page again, and the pull layout ends the pull as failed and gives way to the no-records
	 * view only when no rows are shown (PullToRefreshLayout.loadFail).
	 */
	private void LoadFail(int type) {
		if (type == 2) {
			page = page - 1;
		}
		refreshLayout.loadFail(type, mlist.size() <= 0, relative_nojl);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards the moment before initView creates mlist.
			return mlist == null ? 0 : mlist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Optimize optimize;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_item, parent, false);
				optimize = new Optimize();
				optimize.tv_ll = (TextView) convertView
						.findViewById(R.id.new_item_tv_ll);
				optimize.tv_qx = (TextView) convertView
						.findViewById(R.id.new_item_tv_qx);
				optimize.tv_num = (TextView) convertView
						.findViewById(R.id.new_item_tv_num);
				optimize.tv_title = (TextView) convertView
						.findViewById(R.id.new_item_tv_title);
				optimize.tv_money = (TextView) convertView
						.findViewById(R.id.new_item_tv_money);
				optimize.progressBar = (ProgressBar) convertView
						.findViewById(R.id.new_item_progress);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// jindu is a fraction. Example: "0.004" gives f = 0.4, which would truncate to 0, so
			// the bar is forced to 1 and a project that has only just started still shows a
			// sliver. "0.5" gives 50.
			float f = Float.parseFloat(mlist.get(position).getJindu()) * 100;
			if (f > 0 && f < 1) {
				optimize.progressBar.setProgress(1);
			} else {
				optimize.progressBar.setProgress((int) f);
			}
			DecimalFormat df = new DecimalFormat("0.00");
			// lilv is also a fraction. Example: "0.085" times 100 is formatted as "8.50".
			ll = df.format(Double.parseDouble(mlist.get(position).getLilv()) * 100);
			optimize.tv_ll.setText(ll);
			optimize.tv_qx.setText(mlist.get(position).getQx());
			optimize.tv_title.setText(mlist.get(position).getTitle());
			// qitou is formatted to two decimals and followed by the yuan suffix. Example: "100"
			// becomes "100.00元起投".
			optimize.tv_money
					.setText(df.format(Double.parseDouble(mlist.get(position)
									.getQt())) + "元起投");
			optimize.tv_num
					.setText(df.format(Double.parseDouble(mlist.get(position)
									.getJindu()) * 100) + "%");
			// A new listener is set on every bind, so a recycled view opens the row it currently
			// shows and not the one it was first created for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network check happens on tap. Without a connection only a toast is shown
					// and nothing is opened.
					if (AppUtils.IsNet(context)) {
						DecimalFormat df = new DecimalFormat("0.00");
						ll = df.format(Double.parseDouble(mlist.get(position)
								.getLilv()) * 100);
						Intent intent = new Intent(context, SXJHNYActivity.class);
						intent.putExtra("ll", ll);
						intent.putExtra("qx", mlist.get(position).getQx());
						intent.putExtra("pid", mlist.get(position).getPid());
						intent.putExtra("bxed", mlist.get(position).getMoney());
						intent.putExtra("title", mlist.get(position).getTitle());
						// qt is passed already formatted, while qx, pid, money and title are
						// passed as received.
						intent.putExtra("qt", df.format(Double.parseDouble(mlist
								.get(position).getQt())));
						AppUtils.JumpActivity(NewhandActivity.this, intent);
					} else {
						Toast.makeText(context, R.string.nonet,
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the views looked up once per inflated row and is stored as the row's tag, so getView
	 * skips findViewById on recycled rows.
	 */
	class Optimize {
		private TextView tv_ll, tv_qx, tv_title, tv_money, tv_num;
		private ProgressBar progressBar;
	}

	/**
	 * After a 200 ms delay, a new thread steps the bar from 1 up to index, sleeping 7 ms per step.
	 * Example: an index of 80 takes about 560 ms of sleeps.
	 */
	public void ShowProgress(final ProgressBar progressBar, final int index) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 1; i <= index; i++) {
							progressBar.setProgress(i);
							try {
								Thread.sleep(7);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}, 200);
	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so that MobclickAgent records the time this screen is
		// in the foreground.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
