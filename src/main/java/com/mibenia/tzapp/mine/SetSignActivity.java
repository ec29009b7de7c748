/*
 * Shows the gesture password settings: an on/off switch, and a change row that is visible only
 * while a pattern is stored. onResume decides the state by whether "pw" in the "SignPw"
 * preferences is non-empty. Because of that, the switch and row are reread every time the user
 * comes back from SignPwActivity or VerifySignActivity. Turning on opens SignPwActivity to set a
 * pattern, and turning off first goes through VerifySignActivity.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.VerifySignActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置手势密码
 * */

public class SetSignActivity extends Activity {

	private Context context=this;
	private ImageView iv_back,iv_onoff;
	private LinearLayout linear_change;
	/**
	 * Mirrors whether a pattern is stored; set in onResume and briefly forced on by the switch
	 * click below.
	 */
	private boolean ison;
	private View bottomview,lineview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setsign_activity);
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.setsign_activity_view);
		AppUtils.systembar(SetSignActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back=(ImageView)findViewById(R.id.setsign_activity_iv_back);
		iv_onoff=(ImageView)findViewById(R.id.setsign_activity_iv_onoff);
		linear_change=(LinearLayout)findViewById(R.id.setsign_activity_linear_change);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			 ViewGroup.LayoutParams params1 =lineview.getLayoutParams();  
			    params1.height = AppUtils.getStatusBarHeight(context);
			    lineview.setLayoutParams(params1);
			}else {
				lineview.setVisibility(View.GONE);
			}
	}

	private void initEvent() {
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		//修改
		linear_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(context, SignPwActivity.class);
				intent.putExtra("msg", "修改手势密码");
				AppUtils.JumpActivity(SetSignActivity.this, intent);
			}
		});
		//开或关
		iv_onoff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Turning off always goes through verification of the current pattern, with the
				// "关闭" message telling that screen why it was opened.
				if (ison) {
					Intent intent=new Intent(context,VerifySignActivity.class);
					intent.putExtra("msg", "关闭");
					AppUtils.JumpActivity(SetSignActivity.this, intent);
				}else {
					// The switch flips to on before any pattern exists; on return, onResume
					// rereads the preferences, so if no pattern was saved the switch shows off
					// again.
					ison=true;
					iv_onoff.setImageResource(R.drawable.sign1);
					Intent intent=new Intent(context,SignPwActivity.class);
					intent.putExtra("msg", "设置手势密码");
					AppUtils.JumpActivity(SetSignActivity.this, intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SharedPreferences shared_sign=getSharedPreferences("SignPw", Context.MODE_PRIVATE);
		String pw = shared_sign.getString("pw", "");
		// Any non-empty stored value counts as on; the stored text itself is never read here.
		if (pw.length()>0) {
			ison=true;
			iv_onoff.setImageResource(R.drawable.sign1);
			linear_change.setVisibility(View.VISIBLE);
		}else {
			ison=false;
			iv_onoff.setImageResource(R.drawable.sign2);
			linear_change.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
