/*
 * Shows one experience-product offer and lets the logged-in user join it with a single request.
 * onCreate fills the page from the "qx", "time" and "sy" intent extras. The buy button calls
 * BuyTYB, which sends the stored token to getticketbuy and reacts to the "state" field of the JSON
 * reply. On state "1" it waits 500 ms, opens TYActivity and finishes; any other outcome shows a
 * message and leaves the page open.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.mine.TYActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 体验标
 * 
 */
public class TYNYActivity extends Activity {

	private Context context = this;
	private Dialog dialog;
	/**
	 * Taken from the "qx" extra, shown with a 天 suffix and inserted into the activity description.
	 */
	private String qx;

	private View lineview;
	private ImageView iv_back;// 返回
	private Button bt_buy;// 参与活动
	private TextView tv_qx;// 期限
	private TextView tv_sy;// 收益
	private TextView tv_con;// 活动内容
	private TextView tv_time;// 开始时间
	private View bottomview;

	/**
	 * Endpoint for the buy request, built once from HttpUtil.TextURL.
	 */
	private String buytybUrl = HttpUtil.TextURL + "getticketbuy";// 购买体验标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tyny_activity);

		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.tyny_activity_view);
		AppUtils.systembar(this, lineview, bottomview);

		ActivityManager.getInstance().addActivity(this);

		initView();
		initEvent();
	}

	private void initView() {
		bt_buy = (Button) findViewById(R.id.tyny_activity_bt_buy);
		tv_qx = (TextView) findViewById(R.id.tyny_activity_tv_qx);
		tv_sy = (TextView) findViewById(R.id.tyny_activity_tv_sy);
		tv_con = (TextView) findViewById(R.id.tyny_activity_tv_con);
		tv_time = (TextView) findViewById(R.id.tyny_activity_tv_time);
		iv_back = (ImageView) findViewById(R.id.tyny_activity_iv_back);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.view.ViewGroup.LayoutParams layoutParams = lineview
					.getLayoutParams();

			layoutParams.height = AppUtils.getStatusBarHeight(context);

			lineview.setLayoutParams(layoutParams);
		} else {
			lineview.setVisibility(View.GONE);
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// Built once and reused for every click, but shown only while a buy request is running.
		dialog = new Dialog(context, R.style.dialog);
		View localView = inflater.inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) localView.findViewById(R.id.textlogin);
		textlogin.setText("请稍后 . . . ");
		dialog.setContentView(localView);

		qx = getIntent().getStringExtra("qx");
		// The extras are joined into display strings as given, so a missing extra appears as the
		// text "null".
		tv_qx.setText(qx + "天");
		tv_time.setText(getIntent().getStringExtra("time"));
		tv_sy.setText(getIntent().getStringExtra("sy") + "元");
		// Only the value of qx varies; the other figures in this text are fixed.
		tv_con.setText("        成功注册示例财富的新用户，领取体验券后7天内有效，可享受10000元券，可投资"
				+ qx + "天12%的利息的体验标。每个用户只限一次。");
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each click sends a new request, and the dialog covers the screen until it ends.
		bt_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BuyTYB();
			}
		});
	}

	private void BuyTYB() {

		// Without a network connection only a toast is shown, and the dialog is never opened.
		if (AppUtils.IsNet(context)) {
			dialog.show();
			// The token is read from the private "token" preferences file and sent as tokenId.
			SharedPreferences spres = getSharedPreferences("token", Context.MODE_PRIVATE);
			final String token = spres.getString("token", "");

			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(buytybUrl, params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								String result = new String(responseBody);
								JSONObject jsonObject = JSONObject
										.parseObject(result);
								if (jsonObject.getString("state").equals("1")) {
									// The dialog, the toast and the jump wait 500 ms; finish
									// afterwards removes this page, so going back does not return
									// to it.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											Toast.makeText(context, "参与成功",
													Toast.LENGTH_SHORT).show();
											// 跳转到体验标列表
											Intent intent = new Intent(context,
													TYActivity.class);
											AppUtils.JumpActivity(
													TYNYActivity.this, intent);
											finish();
										}
									}, 500);
								} else if (jsonObject.getString("state")
										.equals("2")) {
									// State "2" shows a message that the user's experience product
									// is already earning.
									dialog.dismiss();
									Toast.makeText(context, "您的体验标正在收益中",
											Toast.LENGTH_SHORT).show();
								} else {
									// Any state other than "1" or "2" shows the general server
									// error string.
									dialog.dismiss();
									Toast.makeText(context, R.string.fwqyc,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// A non-200 reply asks the user to try again.
								dialog.dismiss();
								Toast.makeText(context, "参与失败,请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dialog.dismiss();
							System.out.println("------statusCode-------"
									+ statusCode);
							// A status of 0 means no response arrived, which is reported as a
							// timeout.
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
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Paired with onPause so the analytics agent can track this screen's session.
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
