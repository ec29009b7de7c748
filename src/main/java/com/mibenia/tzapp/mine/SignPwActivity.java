/*
 * Drives a screen that either sets a new gesture password or changes the stored one, chosen by the
 * "msg" intent extra, which is also shown as the title. Each finished drawing reaches onComplete,
 * which hashes it with SignPwUtils.toMd5 and compares it with an earlier drawing held in a field
 * or with "pw" in the "SignPw" preferences. Setting needs two matching drawings; changing needs
 * the stored pattern, then two matching new ones, with isflag and isflag1 tracking the step.
 * Leaving by the back icon or back key undoes the edit.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.tzapp.MainActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.SignPassWordView;
import com.mibenia.tzapp.util.SignPwUtils;
import com.umeng.analytics.MobclickAgent;

public class SignPwActivity extends Activity {
	private Context context=this;
	private TextView tv_msg,tv_title;
	private ImageView iv_back;
	private SignPassWordView signpw;
	private String msg,oldpw;//页面类型及原始密码
	private String onepw="";//手势密码第一次轨迹
	private String changepw="";//修改手势密码第一次轨迹
	private boolean isflag1=true;//修改时判断是否是第一次轨迹标识
	private boolean isflag;//修改手势密码第一次验证标识
	private View bottomview,lineview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signpw_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.signpw_activity_view);
		AppUtils.systembar(this,lineview,bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}
	/**
	 * 初始化activity视图
	 */
	private void initView(){
		tv_msg=(TextView)findViewById(R.id.signpw_activity_tv_msg);
		tv_title=(TextView)findViewById(R.id.signpw_activity_tv_title);
		iv_back=(ImageView)findViewById(R.id.signpw_activity_iv_back);
		signpw=(SignPassWordView)findViewById(R.id.signpw_activity_signpw);
		// From Lollipop on, the spacer view is sized to the status bar height; older versions hide
		// it instead.
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		}else {
			lineview.setVisibility(View.GONE);
		}
		// Only the exact titles "设置手势密码" and "修改手势密码" select a mode, and the handlers below
		// compare msg with these same literals.
		msg=getIntent().getStringExtra("msg");
		tv_title.setText(msg);
		if(msg.equals("修改手势密码")){
			tv_msg.setText("绘制原始图案");
			//保存原有的pw，取消修改时恢复
			SharedPreferences sharedPreferences = getSharedPreferences("SignPw", MODE_PRIVATE);
			// Defaults to an empty string, so cancelling a change when nothing was stored writes
			// "" back under "pw".
			oldpw=sharedPreferences.getString("pw", "");
		}else{
			MainActivity.iswho=true;
		}
		HomeFragment.isdis=true;
	}

	/**
	 * 初始化activity事件
	 */
	private void initEvent(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPreferences = getSharedPreferences("SignPw", MODE_PRIVATE);
				//创建实例存放sharepreference
				SharedPreferences.Editor editor=sharedPreferences.edit();//通过editor对象将键值对写入sharepreference文件
				// Cancelling a set clears every key in the "SignPw" file, not only "pw".
				if(msg.equals("设置手势密码")){
					editor.clear().commit();//清空数据
				}else{
					editor.putString("pw", oldpw);//恢复原始密码
					editor.commit();//写入数据
				}
				finish();
			}
		});
		signpw.setOnCompleteListener(new SignPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mpassword) {
				SharedPreferences sharedPreferences = getSharedPreferences("SignPw", MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				String pwd=sharedPreferences.getString("pw", "");
				boolean ispw=false;
				SignPwUtils pwUtils=new SignPwUtils();
				// isflag is tested first, so once the old pattern is verified, every later drawing
				// goes to the new-pattern steps.
				if(isflag){//是修改手势密码
					if(isflag1){
						changepw=pwUtils.toMd5(mpassword,"");
						signpw.clearPassword(450);//清除上一次密码
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// isflag1 flips only when this runs 300 ms later, and from then on
								// each drawing is treated as the confirmation of changepw.
								isflag1=false;
								tv_msg.setText("确认新解锁图案");
							}
						},300);
						return;
					}
					String pw=pwUtils.toMd5(mpassword,"");
					if(pw.equals(changepw)){
						ispw=true;
					}else{
						ispw=false;
					}
				}else{
					if(msg.equals("设置手势密码")){	
						//第一次绘制，保存密码
						if(onepw.length()==0){
							MainActivity.iswho=true;
							//md5密码
							onepw=pwUtils.toMd5(mpassword,"");
							signpw.clearPassword(450);//清除上一次密码
							new Handler().postDelayed(new Runnable() {
								public void run() {
									tv_msg.setText("确认解锁图案");
								}
							},300);
							return;
						}
						//第二次轨迹
						String pw=pwUtils.toMd5(mpassword,"");
						if(pw.equals(onepw)){
							ispw=true;
						}else{
							ispw=false;
						}
					}else if(msg.equals("修改手势密码")){
						String pw=pwUtils.toMd5(mpassword,"");
						if(pw.equals(pwd)){
							ispw=true;
						}else{
							ispw=false;
						}
					}
				}
				// Saving depends on msg and, for a change, on isflag; ispw stays false unless one
				// of the comparisons above matched.
				if(msg.equals("设置手势密码")){
					if (ispw) {
						editor.putString("pw", pwUtils.toMd5(mpassword,""));//保存新密码
						editor.commit();
						signpw.clearPassword(450);//清除上一次密码
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Toast.makeText(context, "设置成功", 300).show();
								finish();
							}
						},300);
					}else{
						// onepw is kept on a mismatch, so the user redraws only the confirmation,
						// not the first pattern.
						signpw.markError(450);
						Toast.makeText(context, "两次绘制图案不一致", 300).show();
					}
				}else if(msg.equals("修改手势密码")){
					// With isflag false this drawing was the check against the stored pattern;
					// with it true it was the confirmation of the new one.
					if(isflag){
						if ( ispw) {
							editor.putString("pw", pwUtils.toMd5(mpassword,""));//保存新密码
							editor.commit();
							Toast.makeText(context, "修改成功", 300).show();
							finish();
						}else{
							signpw.markError(450);
							Toast.makeText(context, "两次绘制图案不一致", 300).show();
						}
					}else{
						if ( ispw) {
							MainActivity.iswho=true;
							// Routes later drawings to the new-pattern path; isflag1 is still
							// true, so the next one is captured as changepw.
							isflag=true;
							signpw.clearPassword(450);//清除上一次密码
							tv_msg.setText("绘制新解锁图案");
							Toast.makeText(context, "密码正确", 300).show();
						}else{
							signpw.markError(450);
							Toast.makeText(context, "密码错误", 300).show();
						}
					}
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Same restore as the back icon: set mode clears the file, and change mode writes oldpw
		// back.
		super.onBackPressed();
		SharedPreferences sharedPreferences = getSharedPreferences("SignPw", MODE_PRIVATE);
		//创建实例存放sharepreference
		SharedPreferences.Editor editor=sharedPreferences.edit();//通过editor对象将键值对写入sharepreference文件
		if(msg.equals("设置手势密码")){
			editor.clear().commit();//清空数据
		}else{
			editor.putString("pw", oldpw);//恢复原始密码
			editor.commit();//写入数据
		}
	};
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so time on this page is measured.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
