/*
 * Shows a paged list of records from the server under three tabs, each of which sends a different
 * type value ("1", "2" or "3") as the data field. A tab click clears mlist, sets the isshow and
 * iswho flags that MyAdapter reads when drawing rows, and slides the bgview indicator; the request
 * for the new tab starts only when that slide ends. GetHttpRefresh parses each response into
 * pagelist and then merges it into mlist according to its index: 0 appends for the first or tab
 * load, 1 replaces on pull-down, and 2 appends on pull-up. The fields page, data, mlist and the
 * flags are shared by the click handlers, the pull listener and the response callbacks, and every
 * failed request goes through LoadFail.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.TBJLEntity;
import com.mibenia.tzapp.money.TBMsgActivity1;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TBLogActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_tbz, tv_hkz, tv_yjq;
	/**
	 * Each tab handler sets its own flag and clears the other two, so exactly one is true after
	 * any click; a handler whose flag is already set does nothing, so tapping the current tab
	 * again neither reloads nor animates.
	 */
	private boolean istb = true, ishk, isjq;// 当前选中的标签
	private View bgview, lineview, bottomview;
	private View head, more;
	/**
	 * distance is one ninth of the screen width and start is the indicator's current x offset; the
	 * tabs sit at distance times 1, 4 and 7, e.g. 120, 480 and 840 px on a 1080 px wide screen.
	 */
	private int start, distance;
	/**
	 * isshow is true for the tabs sending "2" and "3" and selects linear_two in rows; iswho is
	 * true only for "3" and selects the grey row style.
	 */
	private boolean isshow, iswho;// 是否显示期限界面，是否显示以结清样式
	private List<TBJLEntity> mlist;
	private MyAdapter adapter;
	/**
	 * Sent as the type parameter of every request; it starts at "1" to match istb being true.
	 */
	private String data = "1";
	private PullableListView listView;
	private RelativeLayout relative_nojl;
	private Dialog dialog;
	private String tblogUrl = HttpUtil.TextURL + "GetBuyingOrhad2";
	/**
	 * One-based; pull-down and tab switches reset it to 1, pull-up increments it before
	 * requesting, and LoadFail takes it back after a failed pull-up.
	 */
	private int page = 1;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Holds only the rows of the latest response; GetHttpRefresh replaces it at the start of each
	 * call.
	 */
	private List<TBJLEntity> pagelist;
	/**
	 * Written by getView on each row it draws ("2" when iswho, else "1") and read when a row is
	 * clicked; iswho is the same for every row of a tab, so all rows pass the same value.
	 */
	private String type;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tblog_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.tblog_activity_view);
		AppUtils.systembar(TBLogActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		// initView must run first, because initEvent sets listeners on views that initView looks
		// up.
		initView();
		initEvent();
	}

	private void initView() {
		head = findViewById(R.id.tblog_activity_head);
		more = findViewById(R.id.tblog_activity_more);
		bgview = findViewById(R.id.tblog_activity_viewbg);
		tv_tbz = (TextView) findViewById(R.id.tblog_activity_tv_tbz);
		tv_hkz = (TextView) findViewById(R.id.tblog_activity_tv_hkz);
		tv_yjq = (TextView) findViewById(R.id.tblog_activity_tv_yjq);
		iv_back = (ImageView) findViewById(R.id.tblog_activity_iv_back);
		listView = (PullableListView) findViewById(R.id.tblog_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.tblog_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.tblog_activity_refresh_view);

		// From Lollipop on, lineview is given the status bar height so the content is pushed below
		// the bar; on older versions it is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.view.ViewGroup.LayoutParams params = lineview
					.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}

		ViewGroup.LayoutParams mparams = bgview.getLayoutParams();
		// The indicator's width also serves as the unit step for the tab offsets set below.
		mparams.width = getResources().getDisplayMetrics().widthPixels / 9;
		bgview.setLayoutParams(mparams);
		distance = mparams.width;
		start = mparams.width;

		// 动画
		TranslateAnimation t = new TranslateAnimation(0, distance, 0, 0);
		t.setDuration(0);
		t.setFillAfter(true);
		bgview.startAnimation(t);
		// 加载对话框
		dialog = new Dialog(context, R.style.dialog);
		View vr = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView text = (TextView) vr.findViewById(R.id.textlogin);
		text.setText("正在加载 . . . ");
		dialog.setContentView(vr);
		// Shown before the first request and closed by the response for index 0 or by any failure
		// path.
		dialog.show();
		// 数据适配器
		page = 1;
		mlist = new ArrayList<TBJLEntity>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// 界面数据进行适配
		GetHttpRefresh(data, page, null, 0);
		// 下拉刷新，上拉加载
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						page = 1;
						GetHttpRefresh(data, page, pullToRefreshLayout, 1);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// A failed pull-up lowers page again in LoadFail, so the same page is
						// asked for on the next pull-up.
						page++;
						GetHttpRefresh(data, page, pullToRefreshLayout, 2);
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
		tv_tbz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!istb) {
					head.setVisibility(View.VISIBLE);
					more.setVisibility(View.VISIBLE);
					// The list is cleared, the adapter told so, and the dialog shown at once. The
					// new tab's data is requested only when the slide animation ends, in
					// StartAnimation.
					mlist.clear();
					adapter.notifyDataSetChanged();
					dialog.show();
					data = "1";
					// Slides from the current offset to this tab's; start is updated only after
					// the call, so the animation still starts at the old tab.
					StartAnimation(bgview, start, distance);
					start = distance;
					tv_tbz.setTextColor(Color.parseColor("#313131"));
					tv_hkz.setTextColor(Color.parseColor("#909090"));
					tv_yjq.setTextColor(Color.parseColor("#909090"));
					isshow = false;
					istb = true;
					ishk = false;
					isjq = false;
				}
			}
		});
		tv_hkz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ishk) {
					head.setVisibility(View.VISIBLE);
					more.setVisibility(View.VISIBLE);
					mlist.clear();
					adapter.notifyDataSetChanged();
					dialog.show();
					data = "2";
					// With distance 120, coming from the first tab this slides from 120 to 480 px.
					StartAnimation(bgview, start, distance * 4);
					start = distance * 4;
					tv_tbz.setTextColor(Color.parseColor("#909090"));
					tv_hkz.setTextColor(Color.parseColor("#313131"));
					tv_yjq.setTextColor(Color.parseColor("#909090"));
					isshow = true;
					iswho = false;
					istb = false;
					ishk = true;
					isjq = false;
				}
			}
		});
		tv_yjq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isjq) {
					head.setVisibility(View.VISIBLE);
					more.setVisibility(View.VISIBLE);
					mlist.clear();
					adapter.notifyDataSetChanged();
					dialog.show();
					data = "3";
					StartAnimation(bgview, start, distance * 7);
					start = distance * 7;
					tv_tbz.setTextColor(Color.parseColor("#909090"));
					tv_hkz.setTextColor(Color.parseColor("#909090"));
					tv_yjq.setTextColor(Color.parseColor("#313131"));
					isshow = true;
					iswho = true;
					istb = false;
					ishk = false;
					isjq = true;
				}
			}
		});
	}

	/**
	 * m and n are x offsets in pixels from bgview's layout position; the 350 ms slide is kept at
	 * its end by fillAfter, and only when it ends is page reset and the tab's first page requested
	 * with index 0.
	 */
	private void StartAnimation(View view, int m, int n) {
		TranslateAnimation t = new TranslateAnimation(m, n, 0, 0);
		t.setDuration(350);
		t.setFillAfter(true);
		view.startAnimation(t);
		t.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 切换标签后从第一页重新加载
				page = 1;
				GetHttpRefresh(data, page, null, 0);
			}
		});
	}

	/**
	 * Rows are built from mlist as it is when each row is drawn, and the row's layout and colours
	 * come from the isshow and iswho flags set by the last tab click.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check lets the list be drawn before mlist is assigned.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.tblog_item, null);
			View v = view.findViewById(R.id.tblog_item_view);
			TextView tv_qx = (TextView) view.findViewById(R.id.tblog_item_tv_qx);
			TextView tv_jd = (TextView) view.findViewById(R.id.tblog_item_tv_jd);
			TextView tv_nh = (TextView) view.findViewById(R.id.tblog_item_tv_nh);
			TextView tv_text = (TextView) view.findViewById(R.id.tblog_item_tv_text);
			TextView tv_text1 = (TextView) view.findViewById(R.id.tblog_item_tv_text1);
			TextView tv_text2 = (TextView) view.findViewById(R.id.tblog_item_tv_text2);
			TextView tv_num = (TextView) view.findViewById(R.id.tblog_item_tv_num);
			TextView tv_qx1 = (TextView) view.findViewById(R.id.tblog_item_tv_qx1);
			TextView tv_nhsy = (TextView) view.findViewById(R.id.tblog_item_tv_nhsy);
			TextView tv_jcmoney = (TextView) view.findViewById(R.id.tblog_item_tv_jcmoney);
			TextView tv_title = (TextView) view.findViewById(R.id.tblog_item_tv_title);
			LinearLayout linear_one = (LinearLayout) view.findViewById(R.id.tblog_item_linear1);
			LinearLayout linear_two = (LinearLayout) view.findViewById(R.id.tblog_item_linear2);
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.tblog_item_progress);

			// Only the first row hides tblog_item_view.
			if (position == 0) {
				v.setVisibility(View.GONE);
			}
			// With iswho set (the "3" tab), tv_text is hidden and the remaining texts turn grey;
			// otherwise tv_text is shown and the blue and dark grey colours are put back.
			if (iswho) {
				type = "2";
				tv_text.setVisibility(View.GONE);
				tv_nh.setBackgroundResource(R.drawable.ash_nh_bg);
				tv_qx1.setTextColor(Color.parseColor("#939393"));
				tv_nh.setTextColor(Color.parseColor("#939393"));
				tv_text1.setTextColor(Color.parseColor("#939393"));
				tv_text2.setTextColor(Color.parseColor("#939393"));
				tv_num.setTextColor(Color.parseColor("#939393"));
				linear_two.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				type = "1";
				tv_text.setVisibility(View.VISIBLE);
				tv_nh.setBackgroundResource(R.drawable.nh_bg);
				tv_nh.setTextColor(Color.parseColor("#5e95f5"));
				tv_qx1.setTextColor(Color.parseColor("#585858"));
				tv_text.setTextColor(Color.parseColor("#585858"));
				tv_text1.setTextColor(Color.parseColor("#585858"));
				tv_text2.setTextColor(Color.parseColor("#585858"));
				tv_num.setTextColor(Color.parseColor("#5e95f5"));
				linear_two.setBackgroundColor(Color.parseColor("#f3f8ff"));

			}
			// On the "2" and "3" tabs a row shows bishu, qixian and lilv, and a click opens
			// TBLogNYActivity with type, lilv and qixian; on the "1" tab it shows progress, title
			// and amount, and a click opens TBMsgActivity1 with the row's pid.
			if (isshow) {
				linear_one.setVisibility(View.GONE);
				linear_two.setVisibility(View.VISIBLE);
				tv_num.setText(mlist.get(position).getBishu());
				tv_qx1.setText(mlist.get(position).getQixian());
				tv_nh.setText(mlist.get(position).getLilv() + "年化");
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.IsNet(context)) {
							Intent intent = new Intent(context, TBLogNYActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("ll", mlist.get(position).getLilv());
							intent.putExtra("qx", mlist.get(position).getQixian());
							AppUtils.JumpActivity(TBLogActivity.this, intent);
						} else {
							Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				linear_one.setVisibility(View.VISIBLE);
				linear_two.setVisibility(View.GONE);
				// jinDu is read as a fraction and the cast truncates, e.g. "0.5" gives 50 and
				// "0.357" gives 35; a value that cannot be parsed as a float throws here.
				ShowProgress(pb, (int) (Float.parseFloat(mlist.get(position).getJindu()) * 100.0f));
				pb.invalidate();
				// The text shows the final percent at once, while the bar is stepped up to it by
				// ShowProgress.
				tv_jd.setText((int) (Float.parseFloat(mlist.get(position).getJindu()) * 100.0f) + "%");
				tv_qx.setText(mlist.get(position).getQixian());
				tv_jcmoney.setText(mlist.get(position).getTzmoney());
				tv_title.setText(mlist.get(position).getTitle());
				tv_nhsy.setText(mlist.get(position).getLilv() + "%");
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.IsNet(context)) {
							Intent intent = new Intent(context, TBMsgActivity1.class);
							intent.putExtra("pid", mlist.get(position).getPid());
							AppUtils.JumpActivity(TBLogActivity.this, intent);
						} else {
							Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return view;
		}
	}

	/**
	 * After 100 ms a new thread raises the bar from 1 to index, one step every 7 ms, so 50 takes
	 * about 350 ms; an index of 0 or less leaves the bar unchanged.
	 */
	public void ShowProgress(final ProgressBar progressbar, final int index) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int i = 1; i <= index; i++) {
							progressbar.setProgress(i);
							try {
								Thread.sleep(7);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		}, 100);
	}

	// 页面内容进行显示界面
	private void GetHttpRefresh(final String data, final int page, final PullToRefreshLayout pullToRefreshLayout,
			final int index) {
		pagelist = new ArrayList<TBJLEntity>();
		if (AppUtils.IsNet(context)) {
			// 获取用户token
			SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
			// The token saved under "token" in the "token" preferences is sent as tokenId.
			String token = sp.getString("token", "");
			// map请求参数
			RequestParams params = new RequestParams();
			params.put("type", data);
			params.put("page", page + "");
			params.put("tokenId", token);
			// The callbacks below change mlist, the dialog and the views, and they close whichever
			// pull gesture started the request.
			HttpUtil.sendHttpByGet(tblogUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String string = new String(responseBody);
						System.out.println("--------refreshresult-------" + data + "---" + string);
						// The expected body has a state field and a data object whose list array
						// holds lilv, jinDu, title, bishu, qixian, productId and totalMoney for
						// each row; each level is read as a string and parsed again.
						JSONObject jb = JSONObject.parseObject(string);
						if (jb.getString("state").equals("1")) {
							String d = jb.getString("data");
							JSONObject j = JSONObject.parseObject(d);
							String l = j.getString("list");
							JSONArray j1 = JSONArray.parseArray(l);
							for (int i = 0; i < j1.size(); i++) {
								JSONObject j2 = JSONObject.parseObject(j1.getString(i));
								TBJLEntity entity = new TBJLEntity();
								entity.setLilv(j2.getString("lilv"));
								entity.setJindu(j2.getString("jinDu"));
								entity.setTitle(j2.getString("title"));
								entity.setBishu(j2.getString("bishu"));
								entity.setQixian(j2.getString("qixian"));
								entity.setPid(j2.getString("productId"));
								entity.setTzmoney(j2.getString("totalMoney"));
								pagelist.add(entity);
							}

							// The empty-records view replaces the list only when the first page is
							// empty; an empty later page leaves the rows already shown.
							if (page == 1 && pagelist.size() <= 0) {
								relative_nojl.setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
							} else {
								relative_nojl.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}

							// index 0 appends to mlist, which the tab click has already cleared or
							// initView has just created; index 1 swaps in a new list holding only
							// this page; index 2 appends for the "1" tab only, and for the others
							// it just ends the pull-up.
							switch (index) {
							case 0:
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}
								// The dialog closes after a 125 ms delay instead of at once.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
									}
								}, 125);
								break;

							case 1:
								// Replacing the list works because getCount and getView read the
								// mlist field each time.
								mlist = new ArrayList<TBJLEntity>();
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}
								System.out.println("----下拉----" + mlist.size());
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}
								}, 150);
								break;
							case 2:
								if (data.equals("1")) {
									if (pagelist.size() <= 0) {
										pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
										// Returning here skips the adapter refresh below, since no
										// rows were added.
										return;
									}
									for (int i = 0; i < pagelist.size(); i++) {
										mlist.add(pagelist.get(i));
									}
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
										}
									}, 150);
								} else {
									pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
								break;

							default:
								break;
							}
							listView.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						} else if (jb.getString("state").equals("-1")) {
							dialog.dismiss();
							// A failed load keeps the rows already shown: the empty-records view
							// replaces the list only when it is empty.
							LoadFail(index);
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							LoadFail(index);
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.dismiss();
					LoadFail(index);
					System.out.println("------statusCode-------" + statusCode);
					// A status of 0 gets the timeout message; any other status gets the server
					// error message.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// Without a network connection no request is sent, and the failure is handled as if
			// the request had failed.
			dialog.dismiss();
			LoadFail(index);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After a failed request: a failed load-more gives its page back, so the next pull-up asks for
	 * that page again, and the pull layout ends the pull as failed and gives way to the no-records
	 * view only when no rows are shown (PullToRefreshLayout.loadFail).
	 */
	private void LoadFail(int index) {
		if (index == 2) {
			// E.g. a failed pull-up for page 3 brings page back to 2, so the next pull-up asks for
			// page 3 again.
			page = page - 1;
		}
		refreshLayout.loadFail(index, mlist.isEmpty(), relative_nojl);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here and onPause below are paired, so the analytics session
		// covers only the time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
