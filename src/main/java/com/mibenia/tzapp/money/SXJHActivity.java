/*
 * Shows a paged list of SXJHEntity rows fetched from the server's Getsx endpoint for the qx value
 * passed in the launching intent, with pull-to-refresh and pull-up load-more. onCreate sets up the
 * bars and views, shows a loading dialog and asks for page 1. GetSXList sends a GET with qixian
 * and page, parses the JSON rows and merges them into mlist according to the call type, then has
 * the adapter redraw. The shared page counter is changed by the pull listener and wound back by
 * LoadFail after a failed load-more. MyAdapter formats each row straight from mlist and, on tap,
 * hands the row's values to SXJHNYActivity.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SXJHActivity extends Activity {

	private ImageView iv_back;
	private TextView tv_title;
	private Context context = this;
	private Dialog dialog;
	private PullableListView listView;
	private List<SXJHEntity> mlist;
	private MyAdapter adapter;
	/**
	 * Built once per instance by appending "Getsx" to HttpUtil.TextURL.
	 */
	private String getsxurl = HttpUtil.TextURL + "Getsx";
	private String qx,title;
	/**
	 * Last page requested: starts at 1, reset to 1 by a refresh, raised by load-more and lowered
	 * again by LoadFail when that load-more fails.
	 */
	private int page = 1;
	private DecimalFormat format;
	/**
	 * Scratch values overwritten on every getView and every click; both hold a server fraction
	 * times 100.
	 */
	private double ll,jx;
	private View lineview,bottomview;
	private RelativeLayout relative_nojl;
	private PullToRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxjh_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.sxjh_activity_view);
		// AppUtils.systembar takes lineview and bottomview, so both must be looked up before this
		// call.
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.sxjh_activity_iv_back);
		tv_title = (TextView) findViewById(R.id.sxjh_activity_tv_title);
		listView = (PullableListView) findViewById(R.id.sxjh_activity_listview);
		relative_nojl = (RelativeLayout) findViewById(R.id.sxjh_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.sxjh_activity_refresh_view); 
		// From Lollipop on, the spacer view is sized to the status bar height; on older versions
		// it is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// Two fixed decimals, e.g. a lilv of 0.085 becomes 8.5 after the multiply and shows as
		// "8.50".
		format = new DecimalFormat("0.00");
		dialog = new Dialog(context, R.style.dialog);
		View loadingView = LayoutInflater.from(context).inflate(
				R.layout.login_dialog, null);
		((TextView) loadingView.findViewById(R.id.textlogin))
				.setText("正在加载 . . . ");
		dialog.setContentView(loadingView);
		// Shown before the first request and dismissed by that request's outcome, on success or on
		// any failure path.
		dialog.show();

		qx = getIntent().getStringExtra("qx");
		title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		mlist = new ArrayList<SXJHEntity>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// The first load passes type 0 and no layout, since no pull gesture is in progress to
		// finish.
		GetSXList(1, null, 0);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts from page 1, and case 1 in GetSXList then replaces mlist
				// instead of appending.
				page = 1;
				GetSXList(page,pullToRefreshLayout, 1);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The page is raised before the request is sent; if it fails, LoadFail lowers it,
				// so page 3 goes to 4 and back to 3.
				page = page +1;
				GetSXList(page,pullToRefreshLayout,2);	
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
	
	// type: 0 = first load, 1 = pull to refresh, 2 = load more
	private void GetSXList(final int page,final PullToRefreshLayout pullToRefreshLayout,final int type) {
		// pagelist is new on each call, so it holds just this response's rows before they are
		// merged into mlist, even when another request is still running.
		final List<SXJHEntity> pagelist = new ArrayList<SXJHEntity>();
		// With no network no request is sent; the toast, dismiss and LoadFail still run so a pull
		// gesture is ended.
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("qixian",qx);
			// The page number is sent as a string.
			params.put("page", page+"");
			HttpUtil.sendHttpByGet(getsxurl,params,new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					System.out.println("------statusCode-------"+statusCode);
					// A status of 0 gets the timeout message, any other failure status the
					// server-error message.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
					LoadFail(type);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						System.out.println("-------result--------"+(new String(responseBody)));
						JSONObject object = JSONObject.parseObject((new String(responseBody)));
						String state = object.getString("state");
						// Only state "1" counts as success; "data" is a JSON array, and each
						// element is parsed again from its string form.
						if (state.equals("1")) {
							JSONArray array = JSONArray.parseArray(object.getString("data"));
							for (int i = 0; i < array.size(); i++) {
								JSONObject object2 = JSONObject.parseObject(array.getString(i));
								SXJHEntity sxjhEntity = new SXJHEntity();
								sxjhEntity.setPid(object2.getString("pid"));
								sxjhEntity.setQt(object2.getString("qitou"));
								sxjhEntity.setType(object2.getString("type"));
								sxjhEntity.setQx(object2.getString("qixian"));
								sxjhEntity.setLilv(object2.getString("lilv"));
								sxjhEntity.setJindu(object2.getString("jindu"));
								sxjhEntity.setTitle(object2.getString("title"));
								sxjhEntity.setMoney(object2.getString("money"));
								sxjhEntity.setAddll(object2.getString("lilvadd"));
								pagelist.add(sxjhEntity);
							}
							// Only an empty first page swaps the list for the no-records view; an
							// empty later page keeps the list shown.
							if (page == 1 && pagelist.size() <= 0) {
								relative_nojl.setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
							}else{
								relative_nojl.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}
							// Type decides the merge: 0 appends, 1 replaces the whole list, 2
							// appends unless the page is empty.
							switch (type) {
							case 0:
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}
								// The loading dialog is closed after a 150 ms delay rather than right
								// away.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										dialog.dismiss();
									}
								}, 150);
								break;
							case 1:
								// A new list object is assigned; the adapter reads the mlist field
								// on each call, so it sees the replacement.
								mlist = new ArrayList<SXJHEntity>();
								for (int i = 0; i < pagelist.size(); i++) {
									mlist.add(pagelist.get(i));
								}
								
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}
								}, 150);
								break;
							case 2:
								// An empty load-more ends the pull as succeeded and returns before
								// the redraw, leaving page raised, so after an empty page 4 the
								// next pull-up asks for page 5.
								if (pagelist.size() <= 0) {
									pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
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
								break;

							default:
								break;
							}
							// The list is hidden, the adapter notified and the list shown again,
							// all within this one callback.
							listView.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; the onResume and onPause calls are kept in pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void ShowProgress(ProgressBar progressBar,int itemprogress) {
		
	}
	/**
	 * Rows are read from mlist by position, so mlist must hold the same list the last
	 * notifyDataSetChanged described.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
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
			Optimize optimize = null;
			// Row views are recycled: the Optimize holder is stored as the view's tag on first
			// inflate and reused afterwards.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sxjh_item, parent, false);
				optimize = new Optimize();
				optimize.tv_ll = (TextView) convertView.findViewById(R.id.sxjh_item_tv_ll);
				optimize.tv_jx = (TextView) convertView.findViewById(R.id.sxjh_item_tv_jx);
				optimize.tv_qx = (TextView) convertView.findViewById(R.id.sxjh_item_tv_qx);
				optimize.tv_num = (TextView) convertView.findViewById(R.id.sxjh_item_tv_num);
				optimize.tv_type = (TextView) convertView.findViewById(R.id.sxjh_item_tv_type);
				optimize.tv_title = (TextView) convertView.findViewById(R.id.sxjh_item_tv_title);
				optimize.tv_money = (TextView) convertView.findViewById(R.id.sxjh_item_tv_money);
				optimize.progressBar = (ProgressBar) convertView.findViewById(R.id.sxjh_item_progress);
				optimize.linear_jx = (LinearLayout) convertView.findViewById(R.id.sxjh_item_linear_jx);
				convertView.setTag(optimize);
			} else {
				optimize = (Optimize) convertView.getTag();
			}
			// jindu is a fraction; times 100 gives a percent, e.g. 0.567 becomes 56.7 and the cast
			// sets the bar to 56.
			float nu = Float.parseFloat(mlist.get(position).getJindu())*100;
			// Any progress between 0 and 1 percent is shown as 1 so it stays visible, e.g. 0.004
			// becomes 0.4, the bar shows 1 and the text reads "0.40%".
			if (nu > 0 && nu < 1) {
				optimize.progressBar.setProgress(1);
			}else{
				optimize.progressBar.setProgress((int)nu);
			}
			ll = Double.parseDouble(mlist.get(position).getLilv())*100;
			optimize.tv_ll.setText(format.format(ll));
			optimize.tv_qx.setText(mlist.get(position).getQx());
			optimize.tv_type.setText(mlist.get(position).getType());
			optimize.tv_title.setText(mlist.get(position).getTitle());
			// The qt amount is shown with two decimals followed by a fixed text suffix.
			optimize.tv_money.setText(format.format(Double.parseDouble(mlist.get(position).getQt()))+"元起投");
			optimize.tv_num.setText(format.format(Double.parseDouble(mlist.get(position).getJindu())*100)+"%");
			jx = Double.parseDouble(mlist.get(position).getAddll())*100;
			// Both branches set visibility because a recycled row may still show the previous
			// row's state.
			if (jx <= 0) {
				optimize.linear_jx.setVisibility(View.GONE);
			} else {
				optimize.tv_jx.setText(format.format(jx));
				optimize.linear_jx.setVisibility(View.VISIBLE);
			}
			
			// A new listener is set on each bind, so a recycled view always opens the row now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (AppUtils.IsNet(context)) {
						// Recomputed at click time because the ll and jx fields hold whatever row
						// was bound last.
						ll = Double.parseDouble(mlist.get(position).getLilv())*100;
						jx = Double.parseDouble(mlist.get(position).getAddll())*100;
						Intent intent = new Intent(context,SXJHNYActivity.class);
						intent.putExtra("ll", format.format(ll));
						intent.putExtra("jx", format.format(jx));
						intent.putExtra("qx", mlist.get(position).getQx());
						intent.putExtra("pid", mlist.get(position).getPid());
						intent.putExtra("type", mlist.get(position).getType());
						// money goes out unformatted under "bxed", while qt below is formatted
						// with two decimals.
						intent.putExtra("bxed", mlist.get(position).getMoney());
						intent.putExtra("title", mlist.get(position).getTitle());
						intent.putExtra("qt", format.format(Double.parseDouble(mlist.get(position).getQt())));
						AppUtils.JumpActivity(SXJHActivity.this, intent);
					} else {
						Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds the looked-up views of one row so getView does not call findViewById again for
	 * recycled rows.
	 */
	class Optimize{
		TextView tv_ll,tv_qx,tv_num,tv_type,tv_title,tv_money,tv_jx;
		ProgressBar progressBar;
		LinearLayout linear_jx;
	}
}
