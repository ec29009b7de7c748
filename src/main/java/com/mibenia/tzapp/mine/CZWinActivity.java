/*
 * Success screen that shows the "money" extra as given, without formatting, and hands its second
 * button to closeOnClick. The rest of the page setup comes from the PageActivity constructor
 * arguments.
 */
package com.mibenia.tzapp.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 充值成功界面(实名认证后首次充值成功时打开)，参数money为充值金额
 */
public class CZWinActivity extends PageActivity {

	public CZWinActivity() {
		super(R.layout.czwin_activity, R.id.czwin_activity_view, R.id.czwin_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.czwin_activity_tv_money)).setText(getIntent().getStringExtra("money")); // 充值金额
		closeOnClick(R.id.czwin_activity_bt_back); // 返回
	}
}
