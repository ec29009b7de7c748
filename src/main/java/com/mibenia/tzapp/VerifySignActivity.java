/*
 * Gates the app behind a stored sign password entered on a SignPassWordView, and the intent extra
 * "msg" chooses what a correct entry does. A correct entry either returns to MainActivity ("验证")
 * or wipes the stored password and closes ("关闭"). A wrong entry marks the view and shows a toast.
 * The forget link instead clears the token and password preferences and the cached user icon,
 * resets the push alias and opens LoginActivity. onCreate must run initView before initEvent,
 * because the listeners read the views and msg that initView sets.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.SignPassWordView;
import com.mibenia.tzapp.util.SignPassWordView.OnCompleteListener;
import com.mibenia.tzapp.util.SignPwUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class VerifySignActivity extends Activity {
	private Context context = VerifySignActivity.this;
	private SignPassWordView signpw;
	private TextView tv_forget;
	/**
	 * Public static flag that only the forget link sets, and only when msg is "关闭"; nothing here
	 * resets it, so once set it stays true for the life of the process.
	 */
	public static boolean isfroget = false;
	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verifysign_activity);
		AppUtils.systembar(this, null, null);
		ActivityManager.getInstance().addActivity(this);
		MainActivity.iswho = false;
		initView();
		initEvent();
	}

	private void initView() {
		tv_forget = (TextView) findViewById(R.id.verifysign_activity_tv_forget);
		signpw = (SignPassWordView) findViewById(R.id.verifysign_activity_signpw);
		// Callers must supply a "msg" extra, because both listeners call msg.equals on it with no
		// null check.
		msg = getIntent().getStringExtra("msg");
	}

	private void initEvent() {
		signpw.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(String mpassword) {

				SharedPreferences shared_pw = getSharedPreferences("SignPw", Context.MODE_PRIVATE);
				// Entries are compared by hash: the input goes through SignPwUtils.toMd5 and must
				// equal the string saved under "pw", or the empty default when nothing is saved.
				String pw = shared_pw.getString("pw", "");
				SignPwUtils pwUtils = new SignPwUtils();
				String md5 = pwUtils.toMd5(mpassword, "");
				boolean isenable = md5.equals(pw);
				if (isenable) {
					signpw.clearPassword(450);
					// On a match, any msg other than the two handled values only clears the view
					// and leaves this screen open.
					if (msg.equals("验证")) {
						// Clears MainActivity.isverify and opens MainActivity after a 200 ms
						// delay.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								System.out.println("----------验证验证验证验证验证验证------------");
								MainActivity.isverify = false;
								Intent intent = new Intent(context,
										MainActivity.class);
								AppUtils.JumpActivity(VerifySignActivity.this,
										intent);

							}
						}, 200);
					} else if (msg.equals("关闭")){
						SharedPreferences shareverify = getSharedPreferences(
								"SignPw", Context.MODE_PRIVATE);
						Editor editor = shareverify.edit();
						// Clearing the whole "SignPw" file removes the stored hash, so no password
						// remains to check against afterwards.
						editor.clear().commit();
						finish();
					}

				} else {
					signpw.markError(450);
					Toast.makeText(context, "密码错误", 300).show();
				}
			}
		});
		tv_forget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(msg.equals("关闭")){
					isfroget =true;
				}
				SharedPreferences sharedPreferences = getSharedPreferences(
						"token", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.clear().commit();

				SharedPreferences shared_pw = getSharedPreferences("SignPw", Context.MODE_PRIVATE);
				Editor edit = shared_pw.edit();
				edit.clear().commit();

				// The icon is stored in internal storage as user_icon.jpg, and a missing file is
				// skipped.
				String path = getFilesDir().getAbsolutePath()
						+ File.separator + "user_icon" + ".jpg";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}

				// 极光推送别名设置
				JPushInterface.setAliasAndTags(context.getApplicationContext(),
						"", null, null);
				Intent intent = new Intent(context, LoginActivity.class);
				AppUtils.JumpActivity(VerifySignActivity.this, intent);
				finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each analytics onResume report is paired with the onPause report below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
