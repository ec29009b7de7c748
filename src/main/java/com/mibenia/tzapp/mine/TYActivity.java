/*
 * Shows the user's single experience voucher: initView opens a "loading" dialog, and onResume
 * calls GetTYQ each time the screen becomes visible. GetTYQ sends the stored token by GET, renders
 * only the first element of the returned data array, and picks the date label, date field, images,
 * click state and colour scheme from that element's state. The parsed-response, failure and
 * no-network branches dismiss the dialog, and those that find nothing to show reveal the no-record
 * image. The back button closes the screen, and the action image opens NewhandActivity only while
 * it is enabled.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.money.NewhandActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 我的体验券
 */
public class TYActivity extends Activity {

	//上下文
	private Context context = this;
	private View bottomview;
	private View lineview;
	private ImageView iv_nojl;
	private ImageView iv_back;
	private ImageView iv_click;
	private ImageView iv_yw;
	/**
	 * Text views recoloured together by TextCS and TextHS; tv_type, tv_time, tv_yssy and tv_dqsy
	 * also receive values from GetTYQ.
	 */
	private TextView tv_type,tv_time,tv_yssy,tv_dqsy,tv_title,tv_text1,tv_text2,tv_text3,tv_text4;
	private LinearLayout linear_tyb;
	//网络请求
	//体验券
	private String tyqUrl = HttpUtil.TextURL+"getticketList";
	//数据加载中
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ty_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.ty_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	
	//初始化控件
	private void initView() {
		iv_yw=(ImageView) findViewById(R.id.ty_activity_iv_yw);
		iv_back=(ImageView) findViewById(R.id.ty_activity_iv_back);
		iv_nojl=(ImageView) findViewById(R.id.ty_activity_iv_nojl);
		iv_click=(ImageView) findViewById(R.id.ty_activity_iv_click);
		tv_type=(TextView) findViewById(R.id.ty_activity_tv_type);
		tv_time=(TextView) findViewById(R.id.ty_activity_tv_time);
		tv_yssy=(TextView) findViewById(R.id.ty_activity_tv_yssy);
		tv_dqsy=(TextView) findViewById(R.id.ty_activity_tv_dqsy);
		tv_title=(TextView) findViewById(R.id.ty_activity_tv_title);
		tv_text1=(TextView) findViewById(R.id.ty_activity_tv_text1);
		tv_text2=(TextView) findViewById(R.id.ty_activity_tv_text2);
		tv_text3=(TextView) findViewById(R.id.ty_activity_tv_text3);
		tv_text4=(TextView) findViewById(R.id.ty_activity_tv_text4);
		linear_tyb=(LinearLayout) findViewById(R.id.ty_activity_linear_tyb);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// API 21 及以上时，设置状态栏高度
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context); 
			lineview.setLayoutParams(params);
		}
		else {
			lineview.setVisibility(View.GONE);
		}
		// The dialog is created and shown once per activity creation; later onResume calls still
		// dismiss it, which leaves an already hidden dialog hidden.
		dialog=new Dialog(context,R.style.dialog);
		LayoutInflater inflater=LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.login_dialog, null);
		TextView text=(TextView) view.findViewById(R.id.textlogin);
		text.setText("正在加载 . . . ");
		dialog.setContentView(view);
		dialog.show();
	}
	
	//监听事件
	private void initEvent() {
		//返回按钮
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转到新手页面
		iv_click.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,NewhandActivity.class);
				// Reachable only when iv_click is enabled, which GetTYQ does just for state "0".
				AppUtils.JumpActivity(TYActivity.this, intent);
			}
		});
	}
	
	/**
	 * 获取我的体验券
	 */
	private void GetTYQ() {
		// Without a network connection the request is skipped and the screen falls back to the
		// no-record image with a toast.
		if (AppUtils.IsNet(context)) {
			SharedPreferences sp=getSharedPreferences("token", Context.MODE_PRIVATE);
			String token=sp.getString("token", "");
			RequestParams params=new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(tyqUrl, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode==200) {
						System.out.println("-------result-------"+new String(responseBody));
						JSONObject obj=JSONObject.parseObject(new String(responseBody));
						if (obj.getString("state").equals("1")) {
							// The empty image is hidden and the panel shown before the array size
							// is checked; the empty-array branch below reverses this.
							iv_nojl.setVisibility(View.GONE);
							linear_tyb.setVisibility(View.VISIBLE);
							JSONArray array=obj.getJSONArray("data");
							if (array.size()>0) {
								// Only the first voucher is displayed even if the array holds
								// several.
								JSONObject obj1=array.getJSONObject(0);
								// Pattern "0.00" always prints two decimals, e.g. 12.5 becomes
								// "12.50" and 3 becomes "3.00".
								DecimalFormat df=new DecimalFormat("0.00");
								tv_title.setText("体验券--"+obj1.getString("tianshu")+"天");
								tv_dqsy.setText(df.format(Double.parseDouble(obj1.getString("lixi"))));
								tv_yssy.setText(df.format(Double.parseDouble(obj1.getString("yslixi"))));
								// State "0" is the only case that enables iv_click; its date comes
								// from overtime and it uses the TextCS colours.
								if (obj1.getString("state").equals("0")) {
									tv_type.setText("有效期至: ");
									iv_yw.setImageResource(R.drawable.yiwancs);
									iv_click.setImageResource(R.drawable.ljsy);
									iv_click.setEnabled(true);
									// Keeps only the text before the first "T", e.g. "abcTdef"
									// shows as "abc".
									tv_time.setText(obj1.getString("overtime").split("T")[0]);
									TextCS();
								}
								else if (obj1.getString("state").equals("1")) {
									tv_type.setText("到期日期: ");
									iv_yw.setImageResource(R.drawable.yiwancs);
									iv_click.setImageResource(R.drawable.syz);
									iv_click.setEnabled(false);
									tv_time.setText(obj1.getString("shouyitime").split("T")[0]);
									TextCS();
								}
								else if (obj1.getString("state").equals("2")) {
									tv_type.setText("到期日期: ");
									iv_yw.setImageResource(R.drawable.yiwanhs);
									iv_click.setImageResource(R.drawable.yjs);
									iv_click.setEnabled(false);
									tv_time.setText(obj1.getString("shouyitime").split("T")[0]);
									TextHS();
								}
								else if (obj1.getString("state").equals("-1")) {
									tv_type.setText("有效期至: ");
									iv_yw.setImageResource(R.drawable.yiwanhs);
									iv_click.setImageResource(R.drawable.ygq);
									iv_click.setEnabled(false);
									tv_time.setText(obj1.getString("overtime").split("T")[0]);
									TextHS();
								}
								// After 180 ms the dialog is dismissed and the panel made visible,
								// via a Handler on the current thread's looper; this also runs
								// when the state matched none of the four branches.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										dialog.dismiss();
										linear_tyb.setVisibility(View.VISIBLE);
									}
								}, 180);
							}
							else {
								// An empty data array counts as no voucher, with no toast.
								dialog.dismiss();
								iv_nojl.setVisibility(View.VISIBLE);
								linear_tyb.setVisibility(View.GONE);
							}
							
						}
						else {
							// Any state other than "1" is treated as a server error.
							dialog.dismiss();
							iv_nojl.setVisibility(View.VISIBLE);
							linear_tyb.setVisibility(View.GONE);
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// A success callback whose status is not 200 falls back the same way as a
						// failed request.
						dialog.dismiss();
						iv_nojl.setVisibility(View.VISIBLE);
						linear_tyb.setVisibility(View.GONE);
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dialog.dismiss();
					iv_nojl.setVisibility(View.VISIBLE);
					linear_tyb.setVisibility(View.GONE);
					Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
				}
				
			});
		}else {
			dialog.dismiss();
			iv_nojl.setVisibility(View.VISIBLE);
			linear_tyb.setVisibility(View.GONE);
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}
	
	//修改颜色
	private void TextCS() {
		// Applies the colour scheme used for states "0" and "1": title, the four value views and
		// the four label views each get a fixed hex colour.
		tv_title.setTextColor(Color.parseColor("#1F91B0"));
		tv_type.setTextColor(Color.parseColor("#E95E8E"));
		tv_time.setTextColor(Color.parseColor("#E95E8E"));
		tv_yssy.setTextColor(Color.parseColor("#E95E8E"));
		tv_dqsy.setTextColor(Color.parseColor("#E95E8E"));
		tv_text1.setTextColor(Color.parseColor("#369AB6"));
		tv_text2.setTextColor(Color.parseColor("#369AB6"));
		tv_text3.setTextColor(Color.parseColor("#369AB6"));
		tv_text4.setTextColor(Color.parseColor("#369AB6"));
	}
	//文字置灰
	private void TextHS() {
		// Used for states "2" and "-1"; every view set by TextCS is given the same grey value
		// here.
		tv_title.setTextColor(Color.parseColor("#C0C0C0"));
		tv_type.setTextColor(Color.parseColor("#C0C0C0"));
		tv_time.setTextColor(Color.parseColor("#C0C0C0"));
		tv_yssy.setTextColor(Color.parseColor("#C0C0C0"));
		tv_dqsy.setTextColor(Color.parseColor("#C0C0C0"));
		tv_text1.setTextColor(Color.parseColor("#C0C0C0"));
		tv_text2.setTextColor(Color.parseColor("#C0C0C0"));
		tv_text3.setTextColor(Color.parseColor("#C0C0C0"));
		tv_text4.setTextColor(Color.parseColor("#C0C0C0"));
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// Refetching on every resume means returning from NewhandActivity shows the voucher's
		// updated state.
		GetTYQ();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume so the session is tracked per visible period.
		MobclickAgent.onPause(this);
	}
}
