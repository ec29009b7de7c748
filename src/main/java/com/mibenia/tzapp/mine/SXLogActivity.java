/*
 * Fetches a paged list of records from the server for the stored token and shows them in a
 * pull-to-refresh list. initView shows a loading dialog and requests page 1. Pull-down and pull-up
 * call GetSXLog again with a type code: 0 for the first load, 1 for refresh, 2 for load-more. The
 * type decides whether the fetched page replaces or extends the shared list field, and which
 * dialog or pull gets closed. MyAdapter reads that field on every notify, and failed requests go
 * through LoadFail.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.SXLogEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.PullToRefreshLayout;
import com.mibenia.tzapp.util.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SXLogActivity extends Activity {

	private Context context = this;
	private ImageView iv_back;
	private View bottomview,lineview;
	private Dialog dialog;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	/**
	 * Endpoint is the shared base URL from HttpUtil with the endpoint name appended; every request
	 * here is a GET to it.
	 */
	private String getsxlogurl=HttpUtil.TextURL+ "Getsxrecord";
	/**
	 * Last page requested; reset to 1 on refresh and incremented before each load-more. A failed
	 * load-more takes it back, so the next one asks for the same page again.
	 */
	private int page = 1;
	/**
	 * pagelist holds only the rows parsed from the latest response; list holds every row the
	 * adapter shows, in the order the pages arrived.
	 */
	private List<SXLogEntity> pagelist,list;
	private MyAdapter adapter;
	private RelativeLayout relative_nojl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxlog_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.sxlog_activity_view);
		AppUtils.systembar(SXLogActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.sxlog_activity_iv_back);
		listView = (PullableListView) findViewById(R.id.sxlog_activity_listview);
		relative_nojl=(RelativeLayout)findViewById(R.id.sxlog_activity_relative_nojl);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.sxlog_activity_refresh_view);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 ViewGroup.LayoutParams params1 =lineview.getLayoutParams();  
			    params1.height = AppUtils.getStatusBarHeight(context);
			    lineview.setLayoutParams(params1);
			}else {
				lineview.setVisibility(View.GONE);
			}
		
		// The loading dialog stays up until the first request's 150 ms delayed dismiss or any
		// failure path; refresh and load-more never show it again.
		dialog = new Dialog(context, R.style.dialog);
		View view1 = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView tv_welcome=(TextView)view1.findViewById(R.id.textlogin);
		tv_welcome.setText("正在加载 . . . ");
		dialog.setContentView(view1);
		dialog.show();
		// The list and adapter must exist before the first request, because the response handler
		// and getCount both read the list field.
		list=new ArrayList<SXLogEntity>();
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
		// Type 0 has no pull to finish, so null is passed; only types 1 and 2 call methods on
		// pullToRefreshLayout.
		GetSXLog(1,null,0);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

				// A refresh always restarts at page 1, and type 1 replaces list with that page,
				// dropping rows loaded by earlier pull-ups.
				page = 1;
				GetSXLog(page,pullToRefreshLayout,1);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

				// The page counter is raised before the request, so page always names the page
				// being fetched or last fetched.
				page += 1;
				GetSXLog(page, pullToRefreshLayout,2);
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
	 * Sends the stored token and the page number, parses the reply into pagelist, then merges it
	 * into list according to type. The type parameter shadows nothing shared, but page here is the
	 * argument, so the check for an empty first page uses the requested page and not the field.
	 */
	private void GetSXLog(final int page, final PullToRefreshLayout pullToRefreshLayout,final int type) {
		// A fresh pagelist for each call, so rows from an earlier response are never merged twice.
		pagelist=new ArrayList<SXLogEntity>();
		if (AppUtils.IsNet(context)) {
			SharedPreferences sharePreferences = SXLogActivity.this
					.getSharedPreferences("token", Context.MODE_PRIVATE);
			// If no token has been stored, an empty string is sent as tokenId.
			String token = sharePreferences.getString("token", "");
			RequestParams params=new RequestParams();
			params.put("tokenId", token);
			params.put("page", page+"");
			HttpUtil.sendHttpByGet(getsxlogurl, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only status 200 is parsed; for any other success code nothing in this block
					// runs.
					if (statusCode == 200) {
						
						System.out.println("-------result*sxlog------"+new String(responseBody));
						
						JSONObject json = JSONObject.parseObject(new String(responseBody));
						// Only state "1" fills the list; "-1", "-2" and any other state close the
						// dialog and the pull and show a message, and the empty view when no rows
						// are shown.
						if (json.getString("state").equals("1")) {
							listView.setVisibility(View.VISIBLE);
							// The data field is read as a string and parsed again, and so is each
							// element, before its fields are copied into an entity; every field is
							// kept as text.
							JSONArray jsonarray=JSONArray.parseArray(json.getString("data"));
							for (int i = 0; i < jsonarray.size(); i++) {
								JSONObject object = JSONObject.parseObject(jsonarray.getString(i));
								SXLogEntity entity=new SXLogEntity();
								entity.setLl(object.getString("lilv"));
								entity.setQx(object.getString("qixian"));
								entity.setType(object.getString("type"));
								entity.setJx(object.getString("lilvadd"));
								entity.setTzbj(object.getString("money"));
								entity.setTitle(object.getString("title"));
								entity.setEndtime(object.getString("end"));
								entity.setKstime(object.getString("start"));
								entity.setYssy(object.getString("yislixi"));
								entity.setDssy(object.getString("yujilixi"));
								pagelist.add(entity);
							}
							// The no-records view replaces the list only when page 1 came back
							// with no rows; an empty later page keeps the list visible.
							if (page == 1 && pagelist.size() <= 0) {
								relative_nojl.setVisibility(View.VISIBLE);
								refreshLayout.setVisibility(View.GONE);
							}else {
								relative_nojl.setVisibility(View.GONE);
								refreshLayout.setVisibility(View.VISIBLE);
							}
							switch (type) {
							case 0:
								for (int i = 0; i < pagelist.size(); i++) {
									list.add(pagelist.get(i));
								}
								// Waits 150 ms before closing the dialog, after the adapter has
								// been notified below in the same pass.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										
											dialog.dismiss();
									}
								}, 150);
								break;
								
							case 1:
								// A new list object is assigned rather than cleared; the adapter
								// sees it because getCount and getView read the field each time.
								list=new ArrayList<SXLogEntity>();
								for (int i = 0; i < pagelist.size(); i++) {
									list.add(pagelist.get(i));
								}
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										
											pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
									}
								}, 150);
								break;
								
							case 2:
								// An empty load-more page ends the pull and returns before the
								// adapter is notified, leaving list unchanged and page at the
								// raised value, so the next pull-up asks for the page after it.
								if (pagelist.size()<=0) {
									pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									return;
								}
								for (int i = 0; i < pagelist.size(); i++) {
									list.add(pagelist.get(i));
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
							
							listView.setVisibility(View.INVISIBLE);
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
						}else if (json.getString("state").equals("-1")) {
							dialog.dismiss();
							LoadFail(type);
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}else {
							dialog.dismiss();
							LoadFail(type);
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
					
					dialog.dismiss();
					LoadFail(type);
					System.out.println("------statusCode-------"+statusCode);
					// A status of 0 means no HTTP response arrived, and is reported with the
					// timeout message; any other failing status gets the server-error message.
					if (statusCode==0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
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
			page = page - 1;
		}
		refreshLayout.loadFail(type, list.isEmpty(), relative_nojl);
	}
	
	//友盟
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}	

	/**
	 * Binds each entry of list to a recycled row; getItem and getItemId are not used by this
	 * screen's logic.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list==null?0:list.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.sxlog_item, parent, false);
				optimize=new Optimize();
				optimize.tv_ll=(TextView)convertView.findViewById(R.id.sxlog_item_tv_ll);
				optimize.tv_jx=(TextView)convertView.findViewById(R.id.sxlog_item_tv_jx);
				optimize.tv_add=(TextView)convertView.findViewById(R.id.sxlog_item_tv_add);
				optimize.iv_img=(ImageView)convertView.findViewById(R.id.sxlog_item_iv_img);
				optimize.tv_type=(TextView)convertView.findViewById(R.id.sxlog_item_tv_type);
				optimize.tv_dssy=(TextView)convertView.findViewById(R.id.sxlog_item_tv_dssy);
				optimize.tv_yssy=(TextView)convertView.findViewById(R.id.sxlog_item_tv_yssy);
				optimize.tv_tzbj=(TextView)convertView.findViewById(R.id.sxlog_item_tv_tzbj);
				optimize.tv_title=(TextView)convertView.findViewById(R.id.sxlog_item_tv_title);
				optimize.tv_kstime=(TextView)convertView.findViewById(R.id.sxlog_item_tv_kstime);
				optimize.tv_endtime=(TextView)convertView.findViewById(R.id.sxlog_item_tv_endtime);
				optimize.linear_jx=(LinearLayout)convertView.findViewById(R.id.sxlog_item_linear_jx);
				convertView.setTag(optimize);
			}else {
				optimize=(Optimize)convertView.getTag();
			}
			
			// Two decimals, cut toward zero: 12.349 shows as "12.34" and 3 as "3.00".
			DecimalFormat df=new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.DOWN);
			
			// The value before the first "%" is parsed as a number, e.g. "1.5%" gives 1.5 and
			// shows the row, while "0%" gives 0 and hides it; text that is not a number would
			// throw here.
			if (Double.parseDouble((list.get(position).getJx().split("%"))[0])<=0) {
				optimize.linear_jx.setVisibility(View.GONE);
			}else {
				optimize.tv_jx.setText(list.get(position).getJx());
				optimize.linear_jx.setVisibility(View.VISIBLE);
			}
			
			// Only the exact text "0.0" counts as zero. That row gets the yjq image and grey text,
			// and every other value is formatted with df and drawn in the active colours with
			// orange amounts. The colour of every view is set in both branches, because recycled
			// rows keep the colours of the row they last showed.
			if (list.get(position).getDssy().equals("0.0")) {
				optimize.tv_dssy.setText("0.00");
				optimize.iv_img.setImageResource(R.drawable.yjq);
				optimize.tv_ll.setTextColor(Color.parseColor("#959595"));
				optimize.tv_jx.setTextColor(Color.parseColor("#959595"));
				optimize.tv_add.setTextColor(Color.parseColor("#959595"));
				optimize.tv_tzbj.setTextColor(Color.parseColor("#959595"));
				optimize.tv_dssy.setTextColor(Color.parseColor("#959595"));
				optimize.tv_yssy.setTextColor(Color.parseColor("#959595"));
				optimize.tv_title.setTextColor(Color.parseColor("#959595"));
				optimize.tv_endtime.setTextColor(Color.parseColor("#959595"));
			}else {
				optimize.tv_dssy.setText(df.format(Double.parseDouble(list.get(position).getDssy())));
				optimize.iv_img.setImageResource(R.drawable.sdz);
				optimize.tv_ll.setTextColor(Color.parseColor("#4e4e4e"));
				optimize.tv_jx.setTextColor(Color.parseColor("#4e4e4e"));
				optimize.tv_add.setTextColor(Color.parseColor("#4e4e4e"));
				optimize.tv_tzbj.setTextColor(Color.parseColor("#4e4e4e"));
				optimize.tv_dssy.setTextColor(Color.parseColor("#ff6b18"));
				optimize.tv_yssy.setTextColor(Color.parseColor("#ff6b18"));
				optimize.tv_title.setTextColor(Color.parseColor("#4e4e4e"));
				optimize.tv_endtime.setTextColor(Color.parseColor("#4e4e4e"));
			}
			
			if (list.get(position).getYssy().equals("0.0")) {
				optimize.tv_yssy.setText("0.00");
			}else {
				optimize.tv_yssy.setText(df.format(Double.parseDouble(list.get(position).getYssy())));
			}
			
			String str_title=list.get(position).getTitle();
			// Any title containing 省心 is rebuilt from the term field, e.g. qx "6" gives
			// "省心计划-6个月"; other titles are shown as sent.
			if (str_title.contains("省心")) {
				optimize.tv_title.setText("省心计划-"+list.get(position).getQx()+"个月");
			}else {
				optimize.tv_title.setText(str_title);
			}
			
			optimize.tv_ll.setText(list.get(position).getLl());
			optimize.tv_type.setText(list.get(position).getType());
			optimize.tv_tzbj.setText(list.get(position).getTzbj());
			optimize.tv_kstime.setText(list.get(position).getKstime());
			optimize.tv_endtime.setText(list.get(position).getEndtime());
			

			
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's views, looked up once when the row is inflated and stored as its tag so
	 * recycled rows skip findViewById.
	 */
	class Optimize{
		TextView tv_ll,tv_jx,tv_add,tv_title,tv_type,tv_tzbj,tv_kstime,tv_dssy,tv_yssy,tv_endtime;
		ImageView iv_img;
		LinearLayout linear_jx;
	}
}
