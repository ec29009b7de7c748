/*
 * Resets a forgotten password using a phone number and an SMS code. The code button checks the
 * number, starts a 60-second countdown and sends a GET request with the DES-encrypted number. The
 * confirm button checks all four fields, then POSTs the encrypted number, code and new password.
 * Each server reply is JSON whose "state" string picks a toast; on success a dialog shows briefly
 * before the screen closes. onCreate must find lineview before initView runs, because initView
 * resizes it. The timer is built in initView and cancelled in onDestroy.
 */
package com.mibenia.tzapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

@SuppressLint("CutPasteId")
public class ForgetActivity extends Activity
{

	/**
	 * Refers to this activity; used for toasts, the dialog, inflation and the network check.
	 */
	private Context context = this;
	private Button bt_sure;
	private ImageView iv_back;
	private TextView tv_getcode;
	private EditText et_tel, et_code, et_newpw, et_againnewpw;
	/**
	 * Both click handlers refill these from the input fields on every click, so they only hold the
	 * text from the last click.
	 */
	private String tel, code, newpw, againnewpw;
	private MyToast myToast;
	private CountDownTimer timer;
	private Dialog dialog;
	/**
	 * Both endpoints are built once, when the activity is created, by appending a path to
	 * HttpUtil.TextURL.
	 */
	private String sentcodeUrl = HttpUtil.TextURL + "sendCode";
	private String forgetUrl = HttpUtil.TextURL + "forgot";
	private View bottomview,lineview;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_activity);
		bottomview = findViewById(R.id.bottom_view);
		// Must be found here, not in initView, because AppUtils.systembar and the height change in
		// initView both read it.
		lineview = findViewById(R.id.forget_activity_view);
		AppUtils.systembar(ForgetActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		myToast = new MyToast(context);

		initView();
		initEvent();
	}

	private void initView()
	{
		bottomview = findViewById(R.id.bottom_view);
		bt_sure = (Button) findViewById(R.id.forget_activity_bt_sure);
		iv_back = (ImageView) findViewById(R.id.forget_activity_iv_back);
		tv_getcode = (TextView) findViewById(R.id.forget_activity_tv_code);

		et_tel = (EditText) findViewById(R.id.forget_activity_et_tel);
		et_code = (EditText) findViewById(R.id.forget_activity_et_code);
		et_newpw = (EditText) findViewById(R.id.forget_activity_et_newpw);
		et_againnewpw = (EditText) findViewById(R.id.forget_activity_et_againpw);
		

		// On Lollipop and later, this view's height is set to the status bar height; on older
		// releases it is hidden instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		}else{
			lineview.setVisibility(View.GONE);
		}
		
		// Runs for 60,000 ms with one tick per 1,000 ms. Integer division truncates, so 59,400 ms
		// left shows as "59 s".
		timer = new CountDownTimer(60000, 1000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				tv_getcode.setTextColor(Color.parseColor("#ffffff"));
				tv_getcode.setBackgroundResource(R.drawable.register_btcode_bg2);
				// Stops further code requests until onFinish makes the button clickable again and
				// restores its look.
				tv_getcode.setClickable(false);
				tv_getcode.setText(millisUntilFinished / 1000 + " s");
			}

			@Override
			public void onFinish()
			{
				tv_getcode.setClickable(true);
				tv_getcode.setText("获取验证码");
				tv_getcode.setTextColor(Color.parseColor("#354663"));
				tv_getcode.setBackgroundResource(R.drawable.register_btcode_bg1);
			}

		};

		// Built once and reused; it is shown only after a successful reset.
		dialog = new Dialog(context, R.style.dialog);
		View inflate = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
		((TextView) inflate.findViewById(R.id.textlogin)).setText("正在修改 . . .");
		dialog.setContentView(inflate);
	}

	private void initEvent()
	{
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		tv_getcode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tel = et_tel.getText().toString().trim();
				// An empty number is reported first; the format check runs only on non-empty
				// input.
				if (tel.length() <= 0)
				{
					myToast.show("请输入手机号", 1000);
				} else if (!AppUtils.isMobile(tel))
				{
					myToast.show("请输入有效手机号", 1000);
				} else
				{
					if (AppUtils.IsNet(context))
					{
						try
						{
							// The countdown starts as soon as the request is issued, whatever the
							// server later answers.
							timer.start();
							RequestParams params = new RequestParams();
							params.put("tag", "【示例应用】");
							// The number is DES-encrypted with DesUtil.DesKey and sent under the
							// key "Tel".
							params.put("Tel", DesUtil.DesEncrypt(tel, DesUtil.DesKey));
							HttpUtil.sendHttpByGet(sentcodeUrl, params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
								{
									if (statusCode==200)
									{
											System.out.println("-------result------"+new String(responseBody));
											
											JSONObject json = JSONObject.parseObject(new String(responseBody));
											
											// State "1" means the code was sent and "-6" means the
											// number is rate-limited; any other state shows no
											// message.
											if (json.getString("state").equals("1"))
											{
												myToast.show("验证码发送成功,请注意查看", 1000);
											}else if (json.getString("state").equals("-6"))
											{
												myToast.show("由于您频繁获取验证码,该手机号已被限制", 1000);
											}
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
								{
									System.out.println("------statusCode-------" + statusCode);
									// Status 0 means no HTTP response arrived and is reported as a
									// timeout; any other failure status is reported with the fwqyc
									// string.
									if (statusCode==0)
									{
										myToast.show(R.string.timeout, 1000);
									}else
									{
										myToast.show(R.string.fwqyc, 1000);
									}
								}
							});
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						myToast.show(R.string.nonet, 1000);
					}
				}

			}
		});

		bt_sure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tel = et_tel.getText().toString().trim();
				code = et_code.getText().toString().trim();
				newpw = et_newpw.getText().toString().trim();
				againnewpw = et_againnewpw.getText().toString().trim();
				// The checks run in order and only the first failure is shown. For example, an
				// entered password "abc12" fails the six-character check before the two entries
				// are compared.
				if (tel.length() <= 0)
				{
					myToast.show("请输入手机号", 1000);
				} else if (!AppUtils.isMobile(tel))
				{
					myToast.show("请输入有效手机号", 1000);
				}  else if (code.length() <= 0)
				{
					myToast.show("请输入验证码", 1000);
				} else if (newpw.length() <= 0)
				{
					myToast.show("请输入新密码", 1000);
				} else if (newpw.length() < 6)
				{
					myToast.show("密码长度至少为六位", 1000);
				} else if ((newpw.length() >= 6) && !newpw.equals(againnewpw))
				{
					myToast.show("两次输入密码不一致", 1000);
				}  else
				{
					if (AppUtils.IsNet(context))
					{
						try
						{
							RequestParams params= new RequestParams();
							// The phone number, code and new password are each DES-encrypted with
							// the same key. The repeated password is only compared locally and is
							// never sent.
							params.put("tel",DesUtil.DesEncrypt(tel, DesUtil.DesKey));
							params.put("code", DesUtil.DesEncrypt(code, DesUtil.DesKey));
							params.put("pwd", DesUtil.DesEncrypt(newpw, DesUtil.DesKey));
							HttpUtil.sendHttpByPost(forgetUrl, params, new AsyncHttpResponseHandler() {
								
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
								{
									if (statusCode==200)
									{
											System.out.println("-----result-----"+new String(responseBody));
											JSONObject json = JSONObject.parseObject(new String(responseBody));
											// State "1" means success, "-1" a wrong code and "-2"
											// an unknown account.
											if (json.getString("state").equals("1"))
											{
												dialog.show();
												// The dialog stays up for 250 ms. Then the activity
												// finishes, the dialog is dismissed and the success
												// toast shows.
												new Handler().postDelayed(new Runnable()
												{

													@Override
													public void run()
													{
														finish();
														dialog.dismiss();
														myToast.show("修改成功", 1000);
													}
												}, 250);
											} else if (json.getString("state").equals("-1"))
											{
												myToast.show("验证码错误", 1000);
											} else if (json.getString("state").equals("-2"))
											{
												myToast.show("账号不存在", 1000);
											} 
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
								{
									// Failure handling matches the code request: status 0 is a
									// timeout, anything else uses the fwqyc string.
									System.out.println("------statusCode-------"+statusCode);
									if (statusCode == 0)
									{
										myToast.show(R.string.timeout, 1000);
									} else
									{
										myToast.show(R.string.fwqyc, 1000);
									}
								}
							});
						} catch (Exception e)
						{
							e.printStackTrace();
						}

					} else
					{
						myToast.show(R.string.nonet, 1000);
					}
				}

			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from updating views after the activity is
		// destroyed.
		timer.cancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// MobclickAgent's onResume and onPause calls are paired with the activity lifecycle, so
		// the time spent on this screen is recorded.
		MobclickAgent.onResume(ForgetActivity.this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(ForgetActivity.this);
	}
}
