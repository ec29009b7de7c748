/*
 * Shows the walkthrough step that MBNewActivity opens: if GuiDeActivity.isshowbm is set, a
 * HighLight mask points at the buy button, and a tap on it opens MainActivity and finishes this
 * screen. The rest of the setup matches MBNewActivity: status-bar spacer sizing, registration with
 * the shared ActivityManager, and a back key that exits only on a second press within 2 seconds.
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
import com.mibenia.tzapp.MainActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.mibenia.tzapp.util.HighLight;
import com.umeng.analytics.MobclickAgent;

public class MBTYNYActivity extends Activity{

	private Context context=this;
	/**
	 * Time of the last warned back press. It starts at 0, so the first press always shows the
	 * toast.
	 */
	private long mExitTime;
	private View lineview;
	private HighLight light_ny;
	private View bottomview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mbtyny_activity);
		
		bottomview=findViewById(R.id.bottom_view);
		lineview=findViewById(R.id.mbtyny_activity_view);
		AppUtils.systembar(this, lineview,bottomview);

		ActivityManager.getInstance().addActivity(this);
		
		if(GuiDeActivity.isshowbm){
			showTipMask();
		}
		
		initView();
		
	}
	
	private void initView() {
		// On API 21 and above the spacer is resized to the status bar's height; below that it is
		// removed with GONE.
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
		// The tip layout mb5_layout is anchored on mbtyny_activity_bt_buy. Its bottom margin
		// becomes the supplied bottomMargin plus the anchor's height plus 15, placing it above the
		// button. Example: a bottomMargin of 300 and a button 120 high give 435.
		light_ny = new HighLight(context)
				.addHighLight(R.id.mbtyny_activity_bt_buy,
						R.layout.mb5_layout,
						new HighLight.OnPosCallback() {
							@Override
							public void getPos(float rightMargin,
									float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
								marginInfo.bottomMargin = bottomMargin + rectF.height()+15;
							}
				}).setClickCallback(new HighLight.OnClickCallback() {
					@Override
					public void onClick() {
						// This is the last walkthrough step, so a tap leads to MainActivity and
						// this screen is finished so back cannot return to it.
						Intent intent1 = new Intent(context,
								MainActivity.class);
						 AppUtils.JumpActivity(MBTYNYActivity.this,
						 intent1);
						 finish();
					}
				})
				;
		
		light_ny.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at 5000 ms records the time. A second press at 6500 ms gives
			// 1500, not over 2000, so the exit branch runs.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
				mExitTime = System.currentTimeMillis();// 更新mExitTime
				Toast.makeText(MBTYNYActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgent.onKillProcess(context);
				ActivityManager.getInstance().exit();
			}
			// Back is consumed either way, so the default finish never runs.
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
