/*
 * Displays a static page with a back button. onCreate loads the layout, sets up the system bars
 * and registers the activity with ActivityManager, then sizes the top spacer and wires the back
 * button to close the activity.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;

public class ZZMsgActivity extends Activity {
	private ImageView iv_back;
	private Context context = this;
	private View lineview;
	private View bottomview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzmsg_activity);
		bottomview = findViewById(R.id.bottom_view);
		  lineview = findViewById(R.id.zzmsg_activity_view);
		  AppUtils.systembar(this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.zzmsg_activity_iv_back);
		 // The spacer is given the status bar height here unconditionally, with no Android version
		 // check.
		 ViewGroup.LayoutParams params = lineview.getLayoutParams();
	       params.height = AppUtils.getStatusBarHeight(context);
		   lineview.setLayoutParams(params);
	}
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
