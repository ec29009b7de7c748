/*
 * Shows a paged list of money records for the saved token, filtered by a time range and a record
 * type chosen from two drop-down panels. Every load goes through GetHttp, which requests one page
 * from the GetmoneyRecord endpoint and, on a state of "1", merges the rows into jllist according
 * to a mode: appended on first load and filter change, replaced on pull-down, appended on pull-up.
 * MyAdapter draws straight from jllist, so each change to that list is followed by
 * notifyDataSetChanged. The page field, the filter labels in tv_time and tv_type, and the panel
 * flags istime and istype are shared by the click handlers, the refresh listener and GetHttp.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.MoneyJLEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoneyJLActivity extends Activity {
	private Context context=this;
	/**
	 * tv_time and tv_type are the header labels holding the current filter; tv_in and tv_out, and
	 * tv_onem, tv_threem and tv_oney, are option rows whose text is swapped with the header on
	 * click.
	 */
	private TextView tv_in,tv_out,tv_onem,tv_oney,tv_threem,tv_type,tv_time;
	private ImageView iv_back,iv_nojl;
	private String time,type;
	private View lineview,bottomview;
	private LinearLayout linear_bg,linear_time,linear_type,linear_timecon,linear_typecon;
	/**
	 * msg holds the old header text during a swap; msg1 and msg2 hold the date and type sent by
	 * the last pull and keep their values between pulls.
	 */
	private String msg,msg1,msg2;
	/**
	 * Records which drop-down panel is open; a header click that opens one panel clears the
	 * other's flag.
	 */
	private boolean istime=false,istype=false;
	//上拉下拉控件定义
	private PullableListView listview;
	private PullToRefreshLayout refreshLayout;
	/**
	 * The rows the adapter shows; each success merges into it according to the mode.
	 */
	private List<MoneyJLEntity> jllist;
	/**
	 * Holds only the rows parsed from the latest response, before they are merged into jllist.
	 */
	private List<MoneyJLEntity> pagelist;
	private MyAdapter adapter;
	private String getjlUrl = HttpUtil.TextURL + "GetmoneyRecord";
	/**
	 * Next page to request. Pull-down resets it to 1 and pull-up increments it before the request;
	 * a failed pull-up takes it back, so the next pull-up asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Built once in initView and reused by every GetHttp call whose isshow is true.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moneyjl_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.moneyjl_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		// Registers this activity with the shared ActivityManager instance.
		ActivityManager.getInstance().addActivity(MoneyJLActivity.this);
		// initView runs before initEvent because the listeners set there use the views found here.
		initView();
		initEvent();
	}
	
	private void initView(){
		tv_in = (TextView) findViewById(R.id.moneyjl_activity_tv_in);
		tv_out = (TextView) findViewById(R.id.moneyjl_activity_tv_out);
		tv_onem = (TextView) findViewById(R.id.moneyjl_activity_tv_onem);
		tv_oney = (TextView) findViewById(R.id.moneyjl_activity_tv_oney);
		tv_threem = (TextView) findViewById(R.id.moneyjl_activity_tv_threem);
		tv_type = (TextView) findViewById(R.id.moneyjl_activity_tv_type);
		tv_time = (TextView) findViewById(R.id.moneyjl_activity_tv_time);
		iv_back = (ImageView) findViewById(R.id.moneyjl_activity_iv_back);
		iv_nojl = (ImageView) findViewById(R.id.moneyjl_activity_iv_nojl);
		listview = (PullableListView) findViewById(R.id.moneyjl_activity_list);
		linear_bg = (LinearLayout) findViewById(R.id.moneyjl_activity_linear_bg);
		linear_time = (LinearLayout) findViewById(R.id.moneyjl_activity_linear_time);
		linear_type = (LinearLayout) findViewById(R.id.moneyjl_activity_linear_type);
		linear_timecon = (LinearLayout) findViewById(R.id.moneyjl_activity_linear_timecon);
		linear_typecon = (LinearLayout) findViewById(R.id.moneyjl_activity_linear_typecon);
		
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.moneyjl_activity_refresh_view));
		// On Lollipop and later the spacer view takes the status bar's height; on older versions
		// it is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        ViewGroup.LayoutParams layoutParams = lineview.getLayoutParams();
	        layoutParams.height = AppUtils.getStatusBarHeight(context);
	        lineview.setLayoutParams(layoutParams);
	    }else {
			lineview.setVisibility(View.GONE);
		}
		dialog=new Dialog(context,R.style.dialog);
		View dialogview=LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView textlogin=(TextView) dialogview.findViewById(R.id.textlogin);
		textlogin.setText("正在加载 . . . ");
		dialog.setContentView(dialogview);
		// The list and adapter are set up before the first request, so the first response has a
		// list to append to in mode 0.
		jllist = new ArrayList<MoneyJLEntity>();
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		// First load: page 1, mode 0, no pull layout, both filters at "全部", and the loading dialog
		// shown.
		GetHttp(1, null, 0, "全部", "全部", true);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				 // Pull-down restarts at page 1 and rebuilds the filter from the header labels: a
				 // time label containing "全部" sends "全部", any other is sent as it reads; the type
				 // label maps "资金收入" to "0" and "资金支出" to "1". If the type label matches none of
				 // these, msg2 keeps the value of the previous pull.
				 page = 1;
				 if (tv_time.getText().toString().contains("全部")) {
					msg1 = "全部";
				}else {
					msg1 = tv_time.getText().toString();
				}
				 
				 if (tv_type.getText().toString().contains("全部")) {
					msg2 = "全部";
				}else if (tv_type.getText().toString().equals("资金收入")) {
					msg2 = "0";
				}else if (tv_type.getText().toString().equals("资金支出")) {
					msg2 = "1";
				}
				GetHttp(page, pullToRefreshLayout, 1,msg1,msg2,false);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Incremented before the call; GetHttp writes the same value back to the field,
				// and LoadFail takes it back if the request fails.
				page ++;
				if (tv_time.getText().toString().contains("全部")) {
					msg1 = "全部";
				}else {
					msg1 = tv_time.getText().toString();
				}
				if (tv_type.getText().toString().contains("全部")) {
					msg2 = "全部";
				}else if (tv_type.getText().toString().equals("资金收入")) {
					msg2 = "0";
				}else if (tv_type.getText().toString().equals("资金支出")) {
					msg2 = "1";
				}
				GetHttp(page, pullToRefreshLayout, 2,msg1,msg2,false);
			}
		});
	}
	
	private void initEvent(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		linear_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linear_bg.setVisibility(View.GONE);
			}
		});
		tv_in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is cleared first because mode 0 appends, and the new filter must start
				// from an empty list. The adapter is told at once, before the next layout.
				jllist.clear();
				adapter.notifyDataSetChanged();
				// The chosen option takes the header's place and the old header text moves into
				// the option row, so the panel always lists the labels not in use. Example: header
				// "全部类型", option "资金收入"; after the click the header reads "资金收入" and the option
				// "全部类型".
				msg = tv_type.getText().toString();
				tv_type.setText(tv_in.getText().toString());
				tv_in.setText(msg);
				if (tv_time.getText().toString().contains("全部")) {
					time = "全部";
				}else {
					time = tv_time.getText().toString();
				}
				// Type labels are matched exactly here; if the header holds none of these three
				// labels, no request is sent and the cleared list stays empty.
				if (tv_type.getText().toString().equals("全部类型")) {
					GetHttp(1, null, 0, time, "全部", false);
				}else if (tv_type.getText().toString().equals("资金收入")) {
					GetHttp(1, null, 0, time, "0", false);
				}else if (tv_type.getText().toString().equals("资金支出")) {
					GetHttp(1, null, 0, time, "1", false);
				}
				
				istype = false;
				linear_bg.setVisibility(View.GONE);
				linear_typecon.setVisibility(View.GONE);
			}
		});
		
		// Same swap and reload as tv_in, for the second type option row.
		tv_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jllist.clear();
				adapter.notifyDataSetChanged();
				msg = tv_type.getText().toString();
				tv_type.setText(tv_out.getText().toString());
				tv_out.setText(msg);
				if (tv_time.getText().toString().contains("全部")) {
					time = "全部";
				}else {
					time = tv_time.getText().toString();
				}
				if (tv_type.getText().toString().equals("全部类型")) {
					GetHttp(1, null, 0, time, "全部", false);
				}else if (tv_type.getText().toString().equals("资金收入")) {
					GetHttp(1, null, 0, time, "0",false);
				}else if (tv_type.getText().toString().equals("资金支出")) {
					GetHttp(1, null, 0, time, "1", false);
				}
				
				istype = false;
				linear_bg.setVisibility(View.GONE);
				linear_typecon.setVisibility(View.GONE);
			}
		});
		
		// Time options swap with tv_time the same way. The type is taken from the header with
		// contains, so "资金收入" gives "0" and "资金支出" gives "1".
		tv_onem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jllist.clear();
				adapter.notifyDataSetChanged();
				msg = tv_time.getText().toString();
				tv_time.setText(tv_onem.getText().toString());
				tv_onem.setText(msg);
				if (tv_type.getText().toString().contains("全部")) {
					type = "全部";
				}else if (tv_type.getText().toString().contains("收入")) {
					type = "0";
				}else if (tv_type.getText().toString().contains("支出")) {
					type = "1";
				}
				
				// Any time label other than the three checked falls through to "一年内".
				if (tv_time.getText().toString().equals("全部时间")) {
					GetHttp(1, null, 0, "全部", type,false);
				}else if (tv_time.getText().toString().equals("1个月内")) {
					GetHttp(1, null, 0, "1个月内", type,false);
				}else if (tv_time.getText().toString().equals("3个月内")) {
					GetHttp(1, null, 0, "3个月内", type,false);
				}else{
					GetHttp(1, null, 0, "一年内", type,false);
				}
				istime = false;
				linear_bg.setVisibility(View.GONE);
				linear_timecon.setVisibility(View.GONE);
			}
		});
		
		// Same swap and reload as tv_onem, for the second time option row.
		tv_threem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jllist.clear();
				adapter.notifyDataSetChanged();
				msg = tv_time.getText().toString();
				tv_time.setText(tv_threem.getText().toString());
				tv_threem.setText(msg);
				if (tv_type.getText().toString().contains("全部")) {
					type = "全部";
				}else if (tv_type.getText().toString().contains("收入")) {
					type = "0";
				}else if (tv_type.getText().toString().contains("支出")) {
					type = "1";
				}
				
				if (tv_time.getText().toString().equals("全部时间")) {
					GetHttp(1, null, 0, "全部", type,false);
				}else if (tv_time.getText().toString().equals("1个月内")) {
					GetHttp(1, null, 0, "1个月内", type,false);
				}else if (tv_time.getText().toString().equals("3个月内")) {
					GetHttp(1, null, 0, "3个月内", type,false);
				}else{
					GetHttp(1, null, 0, "一年内", type,false);
				}
				
				istime = false;
				linear_bg.setVisibility(View.GONE);
				linear_timecon.setVisibility(View.GONE);
			}
		});
		
		// Same swap and reload as tv_onem, for the third time option row.
		tv_oney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jllist.clear();
				adapter.notifyDataSetChanged();
				msg = tv_time.getText().toString();
				tv_time.setText(tv_oney.getText().toString());
				tv_oney.setText(msg);
				if (tv_type.getText().toString().contains("全部")) {
					type = "全部";
				}else if (tv_type.getText().toString().contains("收入")) {
					type = "0";
				}else if (tv_type.getText().toString().contains("支出")) {
					type = "1";
				}
				
				if (tv_time.getText().toString().equals("全部时间")) {
					GetHttp(1, null, 0, "全部", type,false);
				}else if (tv_time.getText().toString().equals("1个月内")) {
					GetHttp(1, null, 0, "1个月内", type,false);
				}else if (tv_time.getText().toString().equals("3个月内")) {
					GetHttp(1, null, 0, "3个月内", type,false);
				}else{
					GetHttp(1, null, 0, "一年内", type,false);
				}
				
				istime = false;
				linear_bg.setVisibility(View.GONE);
				linear_timecon.setVisibility(View.GONE);
			}
		});
		
		linear_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the type panel. Opening it hides the time panel with INVISIBLE rather
				// than GONE, and clears istime so the next time-header click opens that panel.
				if (istype) {
					istype = false;
					linear_bg.setVisibility(View.GONE);
					linear_timecon.setVisibility(View.GONE);
					linear_typecon.setVisibility(View.GONE);
				}else {
					istype = true;
					istime = false;
					linear_bg.setVisibility(View.VISIBLE);
					linear_timecon.setVisibility(View.INVISIBLE);
					linear_typecon.setVisibility(View.VISIBLE);
				}
			}
		});
		
		linear_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the type-header toggle for the time panel.
				if (istime) {
					istime = false;
					linear_bg.setVisibility(View.GONE);
					linear_typecon.setVisibility(View.GONE);
					linear_timecon.setVisibility(View.GONE);
				}else {
					istime = true;
					istype = false;
					linear_bg.setVisibility(View.VISIBLE);
					linear_typecon.setVisibility(View.INVISIBLE);
					linear_timecon.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Reads the jllist field on every call, so after mode 1 swaps in a new list object the next
	 * notifyDataSetChanged picks it up. getItem and getItemId return fixed values; rows are drawn
	 * only by position from jllist.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return jllist == null ? 0:jllist.size();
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
			// The holder is stored in the row's tag, so findViewById runs once per inflated row
			// and recycled rows reuse it.
			Optimize optimize = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.moneyjl_item, null);
				optimize = new Optimize();
				optimize.tv_msg = (TextView) convertView.findViewById(R.id.moneyjl_item_tv_msg);
				optimize.tv_time = (TextView) convertView.findViewById(R.id.moneyjl_item_tv_time);
				optimize.tv_money = (TextView) convertView.findViewById(R.id.moneyjl_item_tv_money);
				convertView.setTag(optimize);
			}else {
				optimize = (Optimize) convertView.getTag();
			}
			
			String time = jllist.get(position).getTime();
			// The time string is split on single spaces, and its first two parts are joined with
			// three spaces.
			optimize.tv_time.setText(time.split(" ")[0] + "   " + time.split(" ")[1]);
			optimize.tv_msg.setText(jllist.get(position).getMsg());
			// Type "0" is shown with "+" and one colour; any other type is shown with "-" and the
			// other colour.
			if (jllist.get(position).getType().equals("0")) {
				optimize.tv_money.setTextColor(Color.parseColor("#DD7F11"));
				optimize.tv_money.setText("+" + jllist.get(position).getMoney());
			}else {
				optimize.tv_money.setTextColor(Color.parseColor("#38A66C"));
				optimize.tv_money.setText("-" + jllist.get(position).getMoney());
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Row holder for MyAdapter, caching one item's three text views.
	 */
	class Optimize{
		TextView tv_msg,tv_time,tv_money;
	}
	
	/**
	 * Loads one page of records. mode selects how results are merged: 0 appends, used on first load
	 * and filter change after clearing; 1 replaces the list on pull-down; 2 appends on pull-up.
	 * date and type are the filter values. isshow controls whether the loading dialog is shown and
	 * dismissed.
	 */
	private void GetHttp(int page,final PullToRefreshLayout pullToRefreshLayout,final int mode,String date,String type,final boolean isshow){
		// The parameter shadows the field, so this keeps the field equal to the page being
		// requested; callers that pass 1 reset paging for the new filter.
		this.page = page;// 筛选条件变化时从第1页重新计页
		// A fresh list per call, so the merge below sees only this response's rows.
		pagelist = new ArrayList<MoneyJLEntity>();
		System.out.println("-------type-------"+type);
		System.out.println("-------date-------"+date);
		if (AppUtils.IsNet(context)) {
			if (isshow) {
				dialog.show();
			}
			// The token is read from the private "token" preferences file and sent as tokenId with
			// the page number, type and date, all as strings.
			SharedPreferences sPreferences = getSharedPreferences("token", Context.MODE_PRIVATE);
			String token = sPreferences.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("page", page+"");
			params.put("tokenId", token);
			params.put("type", type);
			params.put("date", date);
			HttpUtil.sendHttpByGet(getjlUrl, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only HTTP 200 is parsed. The body's "state" field then decides the outcome:
					// "1" is data, "-1" is an invalid token, "-2" or any other state is a failure.
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("----------result----------"+result);
						JSONObject jsonObject = JSONObject.parseObject(result);
						if (jsonObject.getString("state").equals("1")) {
							// Each element of "data" is parsed again from its string form;
							// "detail" becomes the message, while "money", "time" and "type" map
							// to the fields of the same name.
							JSONArray jlarray = JSONArray.parseArray(jsonObject.getString("data"));
							for (int i = 0; i < jlarray.size(); i++) {
								JSONObject jsonObject2 = JSONObject.parseObject(jlarray.getString(i));
								MoneyJLEntity jlEntity = new MoneyJLEntity();
								jlEntity.setMsg(jsonObject2.getString("detail"));
								jlEntity.setMoney(jsonObject2.getString("money"));
								jlEntity.setTime(jsonObject2.getString("time"));
								jlEntity.setType(jsonObject2.getString("type"));
								pagelist.add(jlEntity);
							}
							// The empty-records image replaces the list only when page 1 comes
							// back with no rows; any later page shows the list, whether it has
							// rows or not.
							if (page == 1) {
								if (pagelist.size() <= 0) {
									iv_nojl.setVisibility(View.VISIBLE);
									refreshLayout.setVisibility(View.GONE);
								}else {
									iv_nojl.setVisibility(View.GONE);
									refreshLayout.setVisibility(View.VISIBLE);
								}
							}else {
								iv_nojl.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}
							// Mode decides the merge and which indicator is ended: mode 0
							// dismisses the dialog, mode 1 ends the refresh, mode 2 ends the
							// load-more.
							switch (mode) {
							case 0:
								for (int j = 0; j < pagelist.size(); j++) {
									jllist.add(pagelist.get(j));
								}
								// Dismissal is posted after a short delay on a Handler for the
								// current thread, and only if this call showed the dialog.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (isshow) {
											dialog.dismiss();
										}
									}
								}, 288);
								
								break;
							case 1:
								// Replaced with a new list object instead of cleared; the adapter
								// follows because it reads the field.
								jllist = new ArrayList<MoneyJLEntity>();
								for (int j = 0; j < pagelist.size(); j++) {
									jllist.add(pagelist.get(j));
								}
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}
								}, 150);
								
								
								break;
							case 2:
								// An empty further page only ends the load-more and returns, so
								// the adapter is not notified and the rows shown stay as they
								// were.
								if (pagelist.size() <= 0) {
									pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									return;
								}else {
									for (int i = 0; i < pagelist.size(); i++) {
										jllist.add(pagelist.get(i));
									}
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
										}
									}, 180);
								}
								break;
							}
							// The adapter is notified once, after the merge for any mode except
							// that early return.
							listview.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
							listview.setVisibility(View.VISIBLE);
							
						}else if (jsonObject.getString("state").equals("-1")) {
							if (isshow) {
								dialog.dismiss();
							}
							// A state of "-1" is passed to AppUtils.TokenInvalid with this
							// activity; the list and the pull layout are left unchanged.
							AppUtils.TokenInvalid(context, MoneyJLActivity.this);
						}else {
							if (isshow) {
								dialog.dismiss();
							}
							// A failed load keeps the rows already shown: the empty-records image
							// replaces the list only when it is empty.
							LoadFail(mode);
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (isshow) {
						dialog.dismiss();
					}
					LoadFail(mode);
					System.out.println("------statusCode-------"+statusCode);
					// A status of 0 shows R.string.timeout; any other status shows R.string.fwqyc.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			// With no network no request is made, and a notice is shown instead; the
			// empty-records image replaces the list only when it is empty.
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
		refreshLayout.loadFail(mode, jllist.isEmpty(), iv_nojl);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call below, so the analytics agent gets both the
		// start and the end of this screen's session.
		MobclickAgent.onResume(MoneyJLActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MoneyJLActivity.this);
	}
}
