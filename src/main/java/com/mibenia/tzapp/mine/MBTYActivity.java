/*
 * Shows the experience screen. When GuiDeActivity.isshowbm is true, a HighLight tip mask is laid
 * over the click image; tapping the mask opens MBNewActivity and finishes this screen. The back
 * key needs two presses within 2 seconds, and the second press ends every activity registered with
 * ActivityManager.
 */
package com.mibenia.tzapp.mine;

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
import com.mibenia.tzapp.money.MBNewActivity;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HighLight;
import com.umeng.analytics.MobclickAgent;

/*
 * 每标体验界面
 */
public class MBTYActivity extends Activity {

	private Context context = this; // 上下文
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view
	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time minus
	 * 0 is far above 2000.
	 */
	private long mExitTime; // 判断退出应用时使用
	private HighLight light_ty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mbty_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.mbty_activity_view);
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		// The static flag is read only here, so the mask appears at most once per creation of this
		// screen.
		if (GuiDeActivity.isshowbm) {
			showTipMask();
		}
		initView();
	}

	private void initView() {
		// On 5.0 and above the placeholder view matches the status bar height; below that it is
		// hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}	
	}
	
	private void showTipMask() {
		
		light_ty = new HighLight(context).addHighLight(R.id.mbty_activity_iv_click, R.layout.mb3_layout, new HighLight.OnPosCallback() {
			@Override
			public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
				// Places the tip layout relative to the highlighted view. For example, with a rect
				// 100 wide and a rightMargin of 20, the tip's right margin becomes 70, and its top
				// sits 15 pixels below the rect's bottom.
				marginInfo.rightMargin = rectF.width()/2 + rightMargin;
				marginInfo.topMargin = rectF.bottom + 15;
			}
		}).setClickCallback(new HighLight.OnClickCallback() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(context,MBNewActivity.class);
				AppUtils.JumpActivity(MBTYActivity.this, intent);
				// Finishing after the jump removes this screen, so back from MBNewActivity does
				// not return here.
				finish();
			}
		});
		
		light_ty.show();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 判断退出应用程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at t shows the toast and stores t; a second press at t+1500
			// exits, while one at t+2500 shows the toast again and resets the timer.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
				Toast.makeText(MBTYActivity.this, "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
			} else {
				// Umeng is notified before ActivityManager closes all activities, so the session
				// is recorded before the app exits.
				MobclickAgent.onKillProcess(context);
				ActivityManager.getInstance().exit(); // 通过自定义Activity管理类退出应用程序
			}
			// Returning true consumes the back key, so the default handling, which would finish
			// only this activity, never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This call is paired with MobclickAgent.onPause below so that page time is counted.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
