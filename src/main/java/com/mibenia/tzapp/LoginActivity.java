/*
 * Logs a user in with phone number and password. The login button checks the inputs, DES-encrypts
 * both and posts them to loginUrl. A state of "1" stores the returned token and passes it to
 * getuserinfo, which fetches the profile, registers a JPush alias and tag through two Handlers,
 * caches the profile and then opens MainActivity, after an avatar download if there is one. The
 * loading dialog is shown before the first request and dismissed on the error branches or just
 * before leaving. The push callbacks re-post their Handler message a minute later when the result
 * code is 6002.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.LoadPhotoUtils;
import com.mibenia.tzapp.util.MyToast;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * 登录
 *
 */
public class LoginActivity extends Activity {

	private EditText et_pw, et_num;
	private String pw, num;
	private Button bt_login;
	private ImageView iv_eye, iv_back, iv_qq, iv_weibo, iv_weixin;
	private TextView tv_forget, tv_register;
	private Context context = this;
	/**
	 * Loading dialog built in initView, so onCreate must call initView before initEvent can show
	 * it.
	 */
	private Dialog dialog;
	private TextView tv_dialog;
	private MyToast myToast;
	/**
	 * Encrypted forms of pw and num, sent as the Pwd and Tel request parameters.
	 */
	private String despw, desnum;
	/**
	 * Both endpoints are built from HttpUtil.TextURL: loginUrl trades the password for a token,
	 * and getinfo reads the profile with that token.
	 */
	private String getinfo = HttpUtil.TextURL + "getuserinfo";
	private String loginUrl = HttpUtil.TextURL + "gettokenbypwd";
	private View lineview, bottomview;
	/**
	 * True while the field masks the password; the eye button flips it each time the field is not
	 * empty.
	 */
	private boolean isshowPW = true;//是否显示密码
	/**
	 * Token from the login response; getuserinfo also receives it as a parameter.
	 */
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// 设置沉浸式
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.login_activity_view);
		// The two spacer views found just above are passed in here, and lineview must already be
		// set because initView resizes it.
		AppUtils.systembar(LoginActivity.this, lineview, bottomview);
		// Registering with ActivityManager lets exit() from the back button close this screen
		// along with the others it tracks.
		ActivityManager.getInstance().addActivity(LoginActivity.this);
		myToast = new MyToast(context);
		initView();
		initEvent();
	}

	private void initView() {
		bottomview = findViewById(R.id.bottom_view);
		et_pw = (EditText) findViewById(R.id.login_activity_et_pw);
		et_num = (EditText) findViewById(R.id.login_activity_et_num);
		bt_login = (Button) findViewById(R.id.login_activity_bt_login);
		iv_qq = (ImageView) findViewById(R.id.login_activity_iv_qq);
		iv_eye = (ImageView) findViewById(R.id.login_activity_iv_eye);
		iv_back = (ImageView) findViewById(R.id.login_activity_iv_back);
		iv_weibo = (ImageView) findViewById(R.id.login_activity_iv_weibo);
		iv_weixin = (ImageView) findViewById(R.id.login_activity_iv_weixin);
		tv_forget = (TextView) findViewById(R.id.login_activity_tv_forget);
		tv_register = (TextView) findViewById(R.id.login_activity_tv_register);

		// On Lollipop and above the top spacer takes the status bar height, so content starts
		// below the bar; on older versions the spacer is GONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// The dialog layout is inflated with no parent, and tv_dialog keeps its text view.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		tv_dialog = (TextView) view.findViewById(R.id.textlogin);
		dialog.setContentView(view);

	}

	private void initEvent() {
		// 返回按钮
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("------isfroget-----"+VerifySignActivity.isfroget);
				// When VerifySignActivity.isfroget is set, back closes every activity
				// ActivityManager tracks and clears the flag; otherwise only this screen finishes.
				if (VerifySignActivity.isfroget) {
					ActivityManager.getInstance().exit();
					VerifySignActivity.isfroget = false;
				}else{
					LoginActivity.this.finish();
				}
			};
		});
		// 显示/隐藏密码
		iv_eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing changes while the trimmed text is empty; otherwise the transformation is
				// swapped and the cursor is put after the trimmed text.
				pw = et_pw.getText().toString().trim();
				if (pw.length() > 0) {
					if (isshowPW) {
						isshowPW = false;
						et_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						et_pw.setSelection(pw.length());
					} else {
						isshowPW = true;
						et_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
						et_pw.setSelection(pw.length());
					}
				}
			}
		});
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Both fields are read and encrypted before validation so the encrypted values
					// are ready for the request; an encryption exception is printed and the checks
					// below still run.
					pw = et_pw.getText().toString().trim();
					num = et_num.getText().toString().trim();
					despw = DesUtil.DesEncrypt(pw, DesUtil.DesKey);
					desnum = DesUtil.DesEncrypt(num, DesUtil.DesKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Checks run in this order: phone not empty, phone accepted by AppUtils.isMobile,
				// password not empty, network available. The first one that fails shows its
				// message, and no request is sent.
				if (num.length() > 0) {
					if (AppUtils.isMobile(num)) {
						if (pw.length() > 0) {
							if (AppUtils.IsNet(context)) {
								dialog.show();
								// Besides the two encrypted values, the request carries a fixed
								// client label, the device brand from Build.BRAND and the app
								// version.
								RequestParams params = new RequestParams();
								params.put("Pwd", despw);
								params.put("Tel", desnum);
								params.put("Os", "Android理财端");
								params.put("Device",Build.BRAND);
								params.put("Version",AppUtils.GetVersion(context));
								HttpUtil.sendHttpByPost(loginUrl, params, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
												// Only status 200 is parsed. The "state" field picks
												// the branch: "-1" means wrong credentials, "1"
												// means success with the token in "data", and "-2"
												// means maintenance.
												if (statusCode == 200) {
													String result = new String(responseBody);
													JSONObject object = JSONObject.parseObject(result);
													// 响应中含有token，只打印状态
													System.out.println("----------result---------" + object.getString("state"));
													if (object.getString("state").equals("-1")) {// 密码和账号不匹配
														// Error messages are posted 300 ms later on a
														// Handler, which dismisses the dialog and then shows
														// the toast.
														Handler handler = new Handler();
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
																myToast.show("账号或密码错误", 1000);
															}
														}, 300);
													} else if (object.getString("state").equals("1")) {// 请求成功
														// 获取到token保存
														token = object.getString("data");
														// The token is committed to the private "token"
														// preferences before getuserinfo starts, so it stays
														// stored even if the profile request fails.
														SharedPreferences sp = getSharedPreferences("token", Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = sp.edit();
														editor.putString("token", token);
														editor.commit();
														getuserinfo(token);
													} else if (object.getString("state").equals("-2")) {//系统维护
														Handler handler = new Handler();
														handler.postDelayed(new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
																myToast.show("系统例行维护,请一小时后重试", 1000);
															}
														}, 300);
													}
												}
											}

											@Override
											public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
												// A status code of 0 shows the timeout string; any
												// other code shows R.string.fwqyc. Both follow a 300
												// ms delay.
												Handler handler = new Handler();
												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														dialog.dismiss();
														System.out.println("------statusCode-------"+statusCode);
														if (statusCode==0) {
															myToast.show(R.string.timeout, 1000);
														}else{
															myToast.show(R.string.fwqyc, 1000);
														}
													}
												}, 300);
											}
										});
							} else {
								Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
							}

						} else {
							myToast.show("请输入密码", 1000);
						}
					} else {
						myToast.show("请输入有效手机号", 1000);
					}
				} else {
					myToast.show("请输入手机号", 1000);
				}
			}
		});
		// 注册
		tv_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterActivity.class);
				AppUtils.JumpActivity(LoginActivity.this, intent);
			}
		});
		// 忘记密码
		tv_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ForgetActivity.class);
				AppUtils.JumpActivity(LoginActivity.this, intent);
			}
		});


	}

	/**
	 * 获取用户信息标签 极光推送
	 */
	private void getuserinfo(final String token) {
		num = et_num.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("Token", token);
		// The profile is requested with GET, passing the token as the Token parameter.
		HttpUtil.sendHttpByGet(getinfo, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						if (statusCode == 200) {
							String result = new String(responseBody);
							System.out.println("---userinfo---" + result);
							JSONObject json = JSONObject.parseObject(result);
							if (json.getString("state").equals("1")) {// 请求成功
								// The alias is the token with its hyphens removed, for example
								// "ab-12-cd" becomes "ab12cd". Alias and tag go to separate
								// Handlers, so each is set and retried on its own.
								String alias = token.replace("-", "");
								mHandlerbm.sendMessage(mHandlerbm.obtainMessage(1638, alias));
								// 添加标签
								Set<String> set = new LinkedHashSet<String>();
								set.add("投资端");
								mHandlertag.sendMessage(mHandlertag.obtainMessage(2184, set));
								// The cached avatar user_icon.jpg is deleted before the new
								// profile is read, so a picture from an earlier login does not
								// remain when the new profile has no icon.
								String iconurl = getFilesDir().getAbsolutePath()
										+ File.separator + "user_icon.jpg";
								File png = new File(iconurl);
								if (png.exists()) {
									png.delete();
								}
								String datastr = json.getString("data");
								JSONObject jsonuser = JSONObject.parseObject(datastr);
								// A non-empty icon URL starts LodePhotoTask, whose onPostExecute
								// does the navigation; an empty one navigates here after 250 ms.
								// Both paths show the success toast, set HomeFragment.issign,
								// dismiss the dialog and finish this screen.
								if (jsonuser.getString("icon").length() > 0) {

									// 下载头像
									new LodePhotoTask().execute(jsonuser.getString("icon"));
								} else {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
											Intent intent = new Intent(context, MainActivity.class);
											AppUtils.JumpActivity(LoginActivity.this, intent);
											HomeFragment.issign = true;
											dialog.dismiss();
											LoginActivity.this.finish();
										}
									}, 250);

								}
								// The profile is copied into a UserEntity and saved under "user"
								// in the "USER" preferences. This runs right after the download
								// task starts, not after it ends; sex is read from the "gander"
								// key.
								UserEntity userEntity = new UserEntity();
								userEntity.setTel(jsonuser.getString("tel"));
								userEntity.setSex(jsonuser.getString("gander"));
								userEntity.setEmail(jsonuser.getString("email"));
								userEntity.setUsericon(jsonuser.getString("icon"));
								userEntity.setSign(jsonuser.getString("signature"));
								userEntity.setAddress(jsonuser.getString("address"));
								userEntity.setNickname(jsonuser.getString("nickName"));
								new SharedPreferencesUtil(context, "USER").setObject("user", userEntity);
							} else {
								// Any state other than "1" dismisses the dialog and asks the user
								// to try again.
								dialog.dismiss();
								myToast.show("登录失败请重试", 1000);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						dialog.dismiss();
						System.out.println("------statusCode-------"+statusCode);
						if (statusCode==0) {
							myToast.show(R.string.timeout, 1000);
						}else{
							myToast.show(R.string.fwqyc, 1000);
						}
					}
				});

	}

	/*
	 * 下载头像
	 */
	private class LodePhotoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Writes to the same path that getuserinfo just cleared; the result is always null and
			// onPostExecute makes no use of it.
			LoadPhotoUtils.downloadPortrait(params[0], new File(context.getFilesDir().getAbsolutePath()+File.separator+"user_icon.jpg"));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread 250 ms after the download, with the same steps as the no-icon
			// branch in getuserinfo.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, MainActivity.class);
					AppUtils.JumpActivity(LoginActivity.this, intent);
					HomeFragment.issign = true;
					dialog.dismiss();
					LoginActivity.this.finish();
				}
			}, 250);
		}}
	// ==================极光推送打标签接口========================
	private final Handler mHandlerbm = new Handler() {
		// Acts only on what 1638 and sets the alias alone, passing null tags so that call leaves
		// the tags out, with results reported to mAliasCallback.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1638:
					String alias = (String) msg.obj;
					JPushInterface.setAliasAndTags(context, alias, null,
							mAliasCallback);
					break;
			}
		}
	};
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias,
							  Set<String> tags) {
			// Code 0 only logs. Code 6002 re-posts the same alias to mHandlerbm after 1000 * 60 =
			// 60000 ms, and it keeps retrying each minute while 6002 returns. Any other code is
			// dropped.
			switch (code) {
				case 0:
					// 别名由token生成，不打印
					System.out.println("----------设置别名成功----------");
					break;
				case 6002:
					mHandlerbm.sendMessageDelayed(mHandlerbm.obtainMessage(1638,
							alias), 1000 * 60);
					break;
			}
		}

	};

	private final Handler mHandlertag = new Handler() {
		// Acts only on what 2184 and sets the tag set with a null alias, with results reported to
		// mTagsCallback.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2184:
					Set<String> mset = (Set<String>) msg.obj;
					JPushInterface.setAliasAndTags(context, null, mset,
							mTagsCallback);
					break;
			}
		}
	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias,
							  Set<String> tags) {
			// On 6002 the returned tags are copied into a new LinkedHashSet and re-posted after 60
			// seconds. Code 0 logs the tags, and other codes are dropped.
			switch (code) {
				case 0:
					System.out.println("---------设置Tag成功---------" + tags);
					break;
				case 6002:
					Set<String> tg = new LinkedHashSet<String>();
					tg.addAll(tags);
					mHandlertag.sendMessageDelayed(mHandlertag.obtainMessage(2184,
							tg), 1000 * 60);
					break;
			}
		}
	};

	// =========================不显示底部按钮的手机==========================
	@Override
	protected void onResume() {
		super.onResume();
		// When LoadingActivity.isnavigation is set, the bottom spacer takes
		// LoadingActivity.navigationheight so content clears the on-screen navigation bar. This is
		// done on every resume, not only at creation.
		if (LoadingActivity.isnavigation) {
			ViewGroup.LayoutParams params = bottomview.getLayoutParams();
			params.height = LoadingActivity.navigationheight;
			bottomview.setLayoutParams(params);
		}
		// MobclickAgent.onResume here and onPause below bracket each visible period for the
		// analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
