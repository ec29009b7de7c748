/*
 * Confirmation screen that reads no extras; beyond the PageActivity setup, its only step is
 * passing the confirm button to closeOnClick.
 */
package com.mibenia.tzapp.money;

import android.os.Bundle;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 购买成功界面(投标成功后打开，不带参数)
 */
public class BuyCZtivity extends PageActivity {

	public BuyCZtivity() {
		super(R.layout.buycg_activity, R.id.buycg_activity_view, R.id.buycg_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		closeOnClick(R.id.buycg_activity_bt_sure); // 确定
	}
}
