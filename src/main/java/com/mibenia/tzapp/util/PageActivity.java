/*
 * Base Activity for screens with a title bar. Subclasses pass the layout, status-bar spacer and
 * back-button ids to the constructor. onCreate then sets the layout, colours the system bars,
 * registers the activity with ActivityManager, sizes the spacer and wires the back button, and
 * only after that does the subclass continue its own setup. onResume and onPause forward to the
 * analytics agent.
 */
package com.mibenia.tzapp.util;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mibenia.tzapp.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 带标题栏的简单界面：设置布局、状态栏占位view的高度、返回按钮和友盟统计。子类在onCreate里接着设置内容
 */
public abstract class PageActivity extends Activity {

	private final int layout; // 布局
	private final int lineId; // 手机状态栏view
	private final int backId; // 返回

	protected PageActivity(int layout, int lineId, int backId) {
		this.layout = layout;
		this.lineId = lineId;
		this.backId = backId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		View lineview = findViewById(lineId);
		AppUtils.systembar(this, lineview, findViewById(R.id.bottom_view)); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			// On 5.0 and above, the spacer takes the status bar's height so the content below it
			// clears the bar. Below 5.0 the spacer is hidden.
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(this); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// backId must exist in the layout; otherwise findViewById gives null and
		// setOnClickListener throws.
		closeOnClick(backId);
	}

	/** 点击该view关闭界面 */
	protected void closeOnClick(int id) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
