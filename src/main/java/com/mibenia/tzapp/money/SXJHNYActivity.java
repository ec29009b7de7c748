/*
 * Shows the detail page of a plan product, filling its static labels from the launching Intent's
 * extras. On every resume it also fetches the user's verification state and the live product
 * detail over HTTP. GetRZHttp sets the shared field type, which the buy button reads to choose
 * between purchase and verification. GetData sets sy, which is forwarded to the purchase screen,
 * and animates the progress bar. Until the verification response has set type, pressing buy only
 * shows a network error toast.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.mine.RenZActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyTextView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 省心计划内页
 * 
 * */
public class SXJHNYActivity extends Activity {
	private TextView tv_jx, tv_ll, tv_qx, tv_qt, tv_sy, tv_num, tv_type, tv_time, tv_money, tv_fxzbj;
	private LinearLayout linear_jx,linear_new,linear_sytype;
	private RelativeLayout relative_cpxq;
	private Button bt_buy;
	private ImageView iv_back;
	private MyTextView tv_title;
	private ProgressBar progressBar;
	private Context context = this;
	private View bottomview, lineview;
	
	private String CZCGUrl = HttpUtil.TextURL + "isRechargeOK";// 认证状态
	private String getnyurl = HttpUtil.TextURL + "GetsxDetail";

	/**
	 * pid, title, ll and jx come from Intent extras in initView. type is set by GetRZHttp ("1" or
	 * "-1") and sy by GetData; both stay null until their responses arrive.
	 */
	private String pid, title, type, ll, jx, sy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sxjhny_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.sxjhny_activity_view);
		AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		bt_buy = (Button) findViewById(R.id.sxjhny_activity_bt_buy);
		tv_jx = (TextView) findViewById(R.id.sxjhny_activity_tv_jx);
		tv_ll = (TextView) findViewById(R.id.sxjhny_activity_tv_ll);
		tv_qx = (TextView) findViewById(R.id.sxjhny_activity_tv_qx);
		tv_qt = (TextView) findViewById(R.id.sxjhny_activity_tv_qt);
		tv_sy = (TextView) findViewById(R.id.sxjhny_activity_tv_sy);
		tv_num = (TextView) findViewById(R.id.sxjhny_activity_tv_num);
		tv_type = (TextView) findViewById(R.id.sxjhny_activity_tv_type);
		tv_time = (TextView) findViewById(R.id.sxjhny_activity_tv_time);
		tv_money = (TextView) findViewById(R.id.sxjhny_activity_tv_money);
		tv_fxzbj = (TextView) findViewById(R.id.sxjhny_activity_tv_fxzbj);
		iv_back = (ImageView) findViewById(R.id.sxjhny_activity_iv_back);
		tv_title = (MyTextView) findViewById(R.id.sxjhny_activity_tv_title);
		progressBar = (ProgressBar) findViewById(R.id.sxjhny_activity_progress);
		
		linear_jx =(LinearLayout)findViewById(R.id.sxjhny_activity_linear_jx);
		linear_new =(LinearLayout)findViewById(R.id.sxjhny_activity_linear_new);
		linear_sytype =(LinearLayout)findViewById(R.id.sxjhny_activity_linear_sytype);
		relative_cpxq = (RelativeLayout)findViewById(R.id.sxjhny_activity_relative_cpxq);

		// On Lollipop and later the placeholder view is given the status bar height; on older
		// versions it is removed entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams lp = lineview.getLayoutParams();
			lp.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(lp);
		} else {
			lineview.setVisibility(View.GONE);
		}

		pid = getIntent().getStringExtra("pid");
		title = getIntent().getStringExtra("title");
		ll = getIntent().getStringExtra("ll");
		jx = getIntent().getStringExtra("jx");

		tv_title.setText(title);
		
		// The title extra is required here. A title containing "新手" selects the newcomer layout,
		// which uses a fixed repayment label and shows the term in days. Any other title shows the
		// term in months and takes the repayment type from the extra.
		if(title.contains("新手")){
			tv_type.setText("到期还本付息");
			linear_new.setVisibility(View.VISIBLE);
			linear_sytype.setVisibility(View.GONE);
			tv_qx.setText(getIntent().getStringExtra("qx")+"天");
		} else {
			// The jx extra must be numeric. Zero or less hides the extra-interest row (e.g. "0"),
			// while "1.5" shows the row with 1.5.
			if (Double.parseDouble(jx) <= 0)
				linear_jx.setVisibility(View.GONE);
			else {
				tv_jx.setText(jx);
				linear_jx.setVisibility(View.VISIBLE);
			}
			linear_new.setVisibility(View.GONE);
			linear_sytype.setVisibility(View.VISIBLE);
			tv_type.setText(getIntent().getStringExtra("type"));
			tv_qx.setText(getIntent().getStringExtra("qx") + "个月");
		}
		
		tv_ll.setText(ll);
		tv_qt.setText(getIntent().getStringExtra("qt") + "元");
		tv_money.setText(getIntent().getStringExtra("bxed") + "元");
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_fxzbj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FXZBJActivity.class);
				AppUtils.JumpActivity(SXJHNYActivity.this, intent);
			}
		});
		relative_cpxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CPXQActivity.class);
				AppUtils.JumpActivity(SXJHNYActivity.this, intent);
			}
		});
		
		// The checks run in order: network, then login, then verification state. Each failed check
		// ends the click with a toast or a jump to login.
		bt_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtils.IsNet(context)) {
					if (AppUtils.IsLogin(context)) {
						// A null type means the verification response has not arrived yet, or its
						// state was neither 1 nor -2, so it is reported as a network problem.
						if (type != null) {
							// Only a verified user ("1") reaches the purchase screen; any other
							// stored value sends the user to the verification screen.
							if (type.equals("1")) {
								Intent intent = new Intent(context,BuySXJHActivity.class);
								intent.putExtra("ll", ll);
								intent.putExtra("jx", jx);
								intent.putExtra("sy", sy);
								intent.putExtra("pid", pid);
								intent.putExtra("title", title);
								// This forwards the displayed repayment text, because the field
								// type holds the verification state, not the repayment type.
								intent.putExtra("type",tv_type.getText().toString());
								intent.putExtra("qx", getIntent().getStringExtra("qx"));
								intent.putExtra("qt", getIntent().getStringExtra("qt"));
								AppUtils.JumpActivity(SXJHNYActivity.this,intent);
							} else {
								Intent intent = new Intent(context,RenZActivity.class);
								AppUtils.JumpActivity(SXJHNYActivity.this,intent);
							}
						} else {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						AppUtils.JumpActivity(SXJHNYActivity.this, intent);
					}
				} else {
					Toast.makeText(context, R.string.nonet,	Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 进度条加载
	public void ShowProgress(final ProgressBar progressBar, final int index) {
		// The animation waits 250 ms via a main-thread Handler, then a background thread steps the
		// bar from 1 to index, sleeping 7 ms per step. For example, index 60 finishes about 420 ms
		// later; an index of 0 or less leaves the bar unchanged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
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
		}, 250);
	}

	// 实名认证状态
	private void GetRZHttp() {
		// The request is skipped silently when logged out or offline, leaving type as it was.
		if (AppUtils.IsLogin(context) && AppUtils.IsNet(context)) {
			SharedPreferences preferencesZ = getSharedPreferences("token", Activity.MODE_PRIVATE);
			String token = preferencesZ.getString("token", "");
			RequestParams params = new RequestParams();
			params.put("token", token);
			HttpUtil.sendHttpByGet(CZCGUrl, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("-------省心计划内页-----" + result);
						JSONObject object = JSONObject.parseObject(result);
						// State 1 maps to "1" and state -2 to "-1". Any other state keeps the
						// previous type, and that value, possibly null, is still written to the
						// "renz" preferences.
						if (object.getString("state").equals("1")) {
							type = "1";
						} else if (object.getString("state").equals("-2")) {
							type = "-1";
						}
						SharedPreferences preferences = getSharedPreferences("renz", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("renz", type);
						editor.commit();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
				}
			});
		}
	}

	// 拿取数据
	private void GetData() {
		if (AppUtils.IsNet(context)) {
			RequestParams params = new RequestParams();
			params.put("pid", pid);
			HttpUtil.sendHttpByGet(getnyurl, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						System.out.println("---resultnyny----" + result);
						JSONObject object = JSONObject.parseObject(result);
						if (object.getString("state").equals("1")) {
							// The data field holds a nested JSON string, so it is parsed a second
							// time.
							JSONObject object2 = JSONObject
									.parseObject(object.getString("data"));
							sy = object2.getString("symoney");
							tv_sy.setText("剩余可投: " + sy + "元");
							tv_time.setText(object2.getString("starttime"));
							DecimalFormat df = new DecimalFormat("0.00");
							// jindu is a fraction of the total; for example, "0.4567" is shown as
							// "45.67%".
							tv_num.setText(df.format(Double.parseDouble(object2.getString("jindu"))*100)+ "%");

							float jindu = Float.parseFloat(object2.getString("jindu")) * 100;
							// Progress above 0 but below 1 percent (e.g. 0.005 becomes 0.5) would
							// truncate to 0 and show nothing, so it is raised to 1. Otherwise the
							// cast truncates, so 45.67 becomes 45.
							if (jindu > 0 && jindu < 1) {
								ShowProgress(progressBar, 1);
							} else {
								ShowProgress(progressBar, (int) jindu);
							}
						} else if (object.getString("state").equals("-1")) {
							Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
					System.out.println("------statusCode-------" + statusCode);
					// Status 0 means no HTTP status was received, which is shown as a timeout; any
					// real error status is shown as a server error.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.fwqyc,Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, so returning from login or verification refreshes
		// type and sy. The two requests are independent and may complete in either order.
		GetRZHttp();
		GetData();
		// The Umeng analytics session is opened here and paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
