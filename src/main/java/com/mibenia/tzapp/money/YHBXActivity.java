/*
 * Shows a repayment schedule fetched from the server as a list. onCreate sizes the status bar
 * spacer and registers with ActivityManager. initView builds the loading dialog, reads "type" from
 * the intent and starts GetHttp, and initEvent wires the back button. GetHttp sends the intent's
 * pid and state, plus the saved token when type is "2", as a GET request. It turns each element of
 * the response's "data" array into a YhbxEntity in mlist and switches between the list and the
 * no-records layout. MyAdapter reads mlist directly and colours each row by its state code.
 */
package com.mibenia.tzapp.money;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.entity.YhbxEntity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

//还款计划
public class YHBXActivity extends Activity{
	
	/**
	 * The activity itself, used as the Context for the dialog, inflation and toasts.
	 */
	private Context context=this;
	
	private ImageView iv_back;
	private RelativeLayout relative_nojl;
	private ListView listview;
	
	private Dialog dialog;
	
	private MyAdapter adapter;
	private List<YhbxEntity> mlist;
	
	/**
	 * Both views go to AppUtils.systembar, and lineview is also resized in initView to the status
	 * bar height.
	 */
	private View bottomview,lineview;//添加沉浸式状态栏
	
	private String yhbxUrl=HttpUtil.TextURL+"huankuanplan";//还款计划的地址
	
	/**
	 * Replaced in initView by the intent's "type" extra, and GetHttp reads it, so the extra
	 * decides whether the token is sent.
	 */
	private String type="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yhbx_activity);
		
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.yhbx_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		
		ActivityManager.getInstance().addActivity(this);
		
		initView();
		initEvent();
	}
	
	private void initView(){
		iv_back=(ImageView)findViewById(R.id.yhbx_activity_iv_back);
		listview=(ListView)findViewById(R.id.yhbx_activity_listview);
		relative_nojl=(RelativeLayout)findViewById(R.id.yhbx_activity_relative_nojl);
		
		// On Lollipop and newer the spacer takes the status bar's height; on older versions it is
		// hidden so it takes no space.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams layoutParams=lineview.getLayoutParams();
			layoutParams.height=AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(layoutParams);
		}else {
			lineview.setVisibility(View.GONE);
		}
		
		// Built once here, shown by GetHttp, and dismissed on every branch of the response
		// handler.
		dialog=new Dialog(context, R.style.dialog);
		View v=LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		((TextView)v.findViewById(R.id.textlogin)).setText("正在加载 . . .");
		dialog.setContentView(v);
		
		// This must run before GetHttp, because the request reads type.
		type=getIntent().getStringExtra("type");
		GetHttp();
	}
	
	private void initEvent(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//获取还款计划列表
	private void GetHttp(){
		// A fresh list on each call, so the adapter only ever sees rows from the latest response.
		mlist=new ArrayList<YhbxEntity>();
		// With no network no request is sent; the empty-record layout and a toast are shown
		// instead.
		if (AppUtils.IsNet(context)) {
			dialog.show();
			// The token is read from the "token" preferences and is an empty string when none is
			// stored.
			SharedPreferences s=getSharedPreferences("token", Context.MODE_PRIVATE);
			String token=s.getString("token", "");
			RequestParams params=new RequestParams();
			if (type.equals("2")) {
				params.put("token", token);
			}
			params.put("pid", getIntent().getStringExtra("pid"));
			params.put("state", getIntent().getStringExtra("state"));
			HttpUtil.sendHttpByGet(yhbxUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Any status other than 200 only dismisses the dialog and leaves the views as
					// they were.
					if (statusCode==200) {
						System.out.println("-------result--------"+new String(responseBody));
						JSONObject j=JSONObject.parseObject(new String(responseBody));
						// The server marks success with state "1"; any other value just closes the
						// dialog.
						if (j.getString("state").equals("1")) {
							JSONArray jArray=JSONArray.parseArray(j.getString("data"));
							for (int i = 0; i < jArray.size(); i++) {
								// Each element is parsed again from its string form, and only
								// lixi, time and state are copied into the entity.
								JSONObject jj=JSONObject.parseObject(jArray.getString(i));
								YhbxEntity e=new YhbxEntity();
								e.setLiXi(jj.getString("lixi"));
								e.setTime(jj.getString("time"));
								e.setState(jj.getString("state"));
								
								mlist.add(e);
							}
							// An empty "data" array hides the list and shows the no-records
							// layout.
							if (mlist.size()<=0) {
								listview.setVisibility(View.GONE);
								relative_nojl.setVisibility(View.VISIBLE);
							}else {
								listview.setVisibility(View.VISIBLE);
								relative_nojl.setVisibility(View.GONE);
							}
							adapter=new MyAdapter();
							listview.setAdapter(adapter);
							// The dialog closes 288 ms after the adapter is set, not at once.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									dialog.dismiss();
								}
							}, 288);
						}else {
							dialog.dismiss();
						}
					}else {
						dialog.dismiss();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.dismiss();
					listview.setVisibility(View.GONE);
					relative_nojl.setVisibility(View.VISIBLE);
					System.out.println("------statusCode-------"+statusCode);
					// A status of 0 is reported with the timeout message, and every other failure
					// with the server error message.
					if (statusCode==0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			listview.setVisibility(View.GONE);
			relative_nojl.setVisibility(View.VISIBLE);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reports resume to the analytics agent, paired with the onPause call below.
	 */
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
	 * Works straight on the activity's mlist, and the count is 0 while mlist is null.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mlist==null?0:mlist.size();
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
			// A new row is inflated on every call, so no state carries over from an earlier row.
			View v=LayoutInflater.from(context).inflate(R.layout.yhbx_item, null);
			LinearLayout linear=(LinearLayout)v.findViewById(R.id.lineartitle);
			
			TextView tv_time=(TextView)v.findViewById(R.id.yhbx_item_tv_time);
			TextView tv_type=(TextView)v.findViewById(R.id.yhbx_item_tv_type);
			TextView tv_money=(TextView)v.findViewById(R.id.yhbx_item_tv_money);
			
			// Only the first row keeps the title header; every other row hides it.
			if (position!=0) {
				linear.setVisibility(View.GONE);
			}
			
			tv_time.setText(mlist.get(position).getTime());
			tv_money.setText(mlist.get(position).getLiXi());
			
			// State "0", "1", "-1", "2" and "3" each get their own label and colour. Any other
			// value keeps the layout's default label and colours.
			if (mlist.get(position).getState().equals("0")) {
				tv_type.setText("待还");
				tv_time.setTextColor(Color.parseColor("#626262"));
				tv_type.setTextColor(Color.parseColor("#626262"));
				tv_money.setTextColor(Color.parseColor("#626262"));
			}else if (mlist.get(position).getState().equals("1")) {
				tv_type.setText("准时还款");
				tv_time.setTextColor(Color.parseColor("#8F8F8F"));
				tv_type.setTextColor(Color.parseColor("#8F8F8F"));
				tv_money.setTextColor(Color.parseColor("#8F8F8F"));
			}else if (mlist.get(position).getState().equals("-1")) {
				tv_type.setText("逾期");
				tv_time.setTextColor(Color.parseColor("#FC7A7A"));
				tv_type.setTextColor(Color.parseColor("#FC7A7A"));
				tv_money.setTextColor(Color.parseColor("#FC7A7A"));
			}else if (mlist.get(position).getState().equals("2")) {
				tv_type.setText("逾期还款");
				tv_time.setTextColor(Color.parseColor("#4B3499"));
				tv_type.setTextColor(Color.parseColor("#4B3499"));
				tv_money.setTextColor(Color.parseColor("#4B3499"));
			}else if (mlist.get(position).getState().equals("3")) {
				tv_type.setText("提前还款");
				tv_time.setTextColor(Color.parseColor("#8F8F8F"));
				tv_type.setTextColor(Color.parseColor("#8F8F8F"));
				tv_money.setTextColor(Color.parseColor("#8F8F8F"));
			}
			
			return v;
		}
	}
}
