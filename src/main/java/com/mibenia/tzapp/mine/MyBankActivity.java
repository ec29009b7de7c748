/*
 * Shows the user's bound bank card, fetched with the stored token each time the screen resumes.
 * onCreate builds the views and a loading dialog, and onResume calls GetHttp. The response fills
 * the bank name and masked versions of the real name, ID number and card number, then loads the
 * bank logo into the image view. Tapping the phone field starts a call to a fixed number.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 我的银行卡
 *
 */
public class MyBankActivity extends Activity {

	private View lineview, bottomview;// 状态栏
	private ImageView iv_back;
	private ImageView iv_bank;// 银行图标
	private TextView tv_bankname;// 银行名称
	private TextView tv_name;// 真实姓名
	private TextView tv_idcard;// 身份证号
	private TextView tv_banknum;// 银行卡号
	private TextView tv_tel;// 联系电话

	private Context context = this;
	private Dialog dialog;

	private String getbankUrl = HttpUtil.TextURL + "GetBankInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybank_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.mybank_activity_view);

		AppUtils.systembar(MyBankActivity.this, lineview, bottomview);

		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.mybank_activity_iv_back);
		iv_bank = (ImageView) findViewById(R.id.mybank_activity_iv_bankimg);
		tv_tel = (TextView) findViewById(R.id.mybank_activity_tv_tel);
		tv_name = (TextView) findViewById(R.id.mybank_activity_tv_name);
		tv_idcard = (TextView) findViewById(R.id.mybank_activity_tv_idcard);
		tv_banknum = (TextView) findViewById(R.id.mybank_activity_tv_banknum);
		tv_bankname = (TextView) findViewById(R.id.mybank_activity_tv_bankname);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}

		// Built once here but shown only by GetHttp, on each resume while the network is up.
		dialog = new Dialog(context, R.style.dialog);
		View view1 = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		TextView textlogin = (TextView) view1.findViewById(R.id.textlogin);
		textlogin.setText("正在加载 . . .");
		dialog.setContentView(view1);
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once without the dialer's confirmation step. It needs the
				// CALL_PHONE permission and throws a SecurityException without it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
				startActivity(intent);
			}
		});
	}

	private void GetHttp() {
		if (AppUtils.IsNet(context)) {
			dialog.show();
			SharedPreferences sp = getSharedPreferences("token", Activity.MODE_PRIVATE);
			String token = sp.getString("token", "");

			RequestParams params = new RequestParams();
			params.put("tokenId", token);
			HttpUtil.sendHttpByGet(getbankUrl, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (statusCode == 200) {
						String result = new String(responseBody);
						JSONObject object = JSONObject.parseObject(result);
						if (object.getString("state").equals("1")) {
							// An empty data string skips filling the fields but still closes the
							// dialog.
							if (object.getString("data").length() > 0) {
								JSONObject obj = JSONObject.parseObject(object.getString("data"));// 返回的信息
								tv_bankname.setText(obj.getString("bankBelong"));
								// 设置姓名 部分星号；
								StringBuffer buf = new StringBuffer();
								// Keeps the first character and replaces every later one with a
								// star. For example, a three-character name shows its first
								// character followed by "**".
								for (int i = 1; i < obj.getString("realName").length(); i++) {
									buf.append("*");
								}
								tv_name.setText(obj.getString("realName").subSequence(0, 1) + buf.toString());

								// 设置身份证号 部分星号；
								StringBuffer buf1 = new StringBuffer();
								// Keeps the first four and last four characters and stars the
								// rest. For example, an 18-character number shows 4 characters, 10
								// stars and 4 characters.
								for (int i = 4; i < obj.getString("idcard").length() - 4; i++) {
									buf1.append("*");
								}
								tv_idcard.setText(obj.getString("idcard").subSequence(0, 4) + buf1.toString()
										+ obj.getString("idcard").subSequence(obj.getString("idcard").length() - 4,
												obj.getString("idcard").length()));

								// 设置银行卡号前4后4 *；
								String banknum = obj.getString("bankNumber");
								StringBuffer buf2 = new StringBuffer();
								// The card number uses the same rule: a 16-digit number shows four
								// digits, eight stars and the last four digits.
								for (int i = 4; i < banknum.length() - 4; i++) {
									buf2.append("*");
								}

								tv_banknum.setText(banknum.substring(0, 4) + buf2.toString()
										+ banknum.substring(banknum.length() - 4, banknum.length()));

								// 银行logo；
								try {
									BitmapUtils util = new BitmapUtils(context);
									// The whole logo path is form-encoded before being appended to
									// HttpUtil.URL. Its '/' separators are kept, and a space becomes
									// '+'.
									String url = URLEncoder.encode(obj.getString("banklogo"), "utf-8").replace("%2F", "/");
									util.display(iv_bank, HttpUtil.URL + url);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							// The dialog closes 120 ms later, through a Handler bound to the
							// looper of the callback's thread.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									dialog.dismiss();
								}
							}, 120);
						} else if (object.getString("state").equals("-1")) {
							dialog.dismiss();
							AppUtils.TokenInvalid(context, MyBankActivity.this);
						} else if (object.getString("state").equals("-2")) {
							dialog.dismiss();
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						// A non-200 status closes the dialog without showing any message.
						dialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dialog.dismiss();
					System.out.println("------statusCode-------" + statusCode);
					// A status of 0 means no HTTP response came back and is shown as a timeout.
					// Any other failing status gets the R.string.fwqyc message.
					if (statusCode == 0) {
						Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.fwqyc, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			// Without network no dialog is shown, and the fields keep whatever the last successful
			// load put there.
			Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the card details again every time the
		// screen comes back into view.
		GetHttp();
		MobclickAgent.onResume(MyBankActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(MyBankActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing when the activity is destroyed, for example if the
		// screen finishes while a request is running.
		dialog.dismiss();
	}
}
