package com.mibenia.tzapp.money;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/*
 * 芝麻信用分界面，参数num为信用分(调用处已限制在350到950之间)，time为评估时间
 */
public class ZMActivity extends Activity {

	private Context context = this; // 上下文
	private ImageView iv_back; // 返回
	private TextView tv_sesame; // 信用分
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zm_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.zm_activity_view);
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.zm_activity_iv_back); // 返回
		tv_sesame = (TextView) findViewById(R.id.zm_activity_sesame); // 信用分
		String num = getIntent().getStringExtra("num");
		String time = getIntent().getStringExtra("time");
		if (time != null) {
			tv_sesame.setText("信用分 " + num + "\n评估时间：" + time);
		} else {
			tv_sesame.setText("信用分 " + num);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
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
