/*
 * Shows one step of a guided walkthrough: if the GuiDeActivity.isshowbm flag is set, a HighLight
 * mask points at one view, and a tap on it opens MBTYNYActivity and finishes this screen. onCreate
 * also sizes the top spacer and registers the activity with the shared ActivityManager, which the
 * two-press back key uses to exit.
 */
package com.mibenia.tzapp.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mibenia.tzapp.GuiDeActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HighLight;
import com.umeng.analytics.MobclickAgent;

public class MBNewActivity extends Activity{

	private Context context=this;
	/**
	 * Time of the last back press that showed the toast. It starts at 0, so the first press only
	 * warns.
	 */
	private long mExitTime;
	private View lineview;
	private View bottomview;
	private HighLight light_newh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mbnew_activity);
		
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.mbnew_activity_view);
		AppUtils.systembar(this, lineview,bottomview);
		
		ActivityManager.getInstance().addActivity(this);
		
		if(GuiDeActivity.isshowbm){
			showTipMask();
		}
		
		initView();
	}
	
	private void initView() {
		// On API 21 and above the spacer takes the status bar's height; on older releases it is
		// set to GONE instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams linearParams = lineview.getLayoutParams(); // 取控件lineview当前的布局参数
			linearParams.height = AppUtils.getStatusBarHeight(context);// 高度设为状态栏高度
			lineview.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件lineview
		} else
		{
			lineview.setVisibility(View.GONE);
		}
		
	}
	
	
	private void showTipMask() {
		// The tip layout mb4_layout is anchored on mbnew_activity_linear_ty. Its top margin is the
		// anchor's bottom edge plus 15, so the tip sits just below the anchor.
		light_newh = new HighLight(context)
				.addHighLight(R.id.mbnew_activity_linear_ty,
						R.layout.mb4_layout,
						new HighLight.OnPosCallback() {
							@Override
							public void getPos(float rightMargin,
									float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
								marginInfo.topMargin =  rectF.bottom+15;
							}
				}).setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						// Finishing after the jump means back cannot return to this step.
						Intent intent1 = new Intent(context,
								MBTYNYActivity.class);
						 AppUtils.JumpActivity(MBNewActivity.this,
						 intent1);
						 finish();
					}
				})
				;
		
		light_newh.show();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 9000 ms and then 10000 ms give a gap of 1000, which is not over
			// 2000, so the app exits. A gap of exactly 2000 also exits because the test is
			// strictly greater.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				mExitTime = System.currentTimeMillis();// 更新mExitTime
				Toast.makeText(MBNewActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgent.onKillProcess(context);
				ActivityManager.getInstance().exit();
			}
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		} else {
			isback = super.onKeyDown(keyCode, event);

		}
		return isback;
	}

	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}
	
	   
}
