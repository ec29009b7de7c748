/*
 * Static page whose only code passes its layout and view ids to PageActivity.
 */
package com.mibenia.tzapp.money;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 产品详情说明界面，静态内容
 */
public class CPXQActivity extends PageActivity {

	public CPXQActivity() {
		super(R.layout.cpxq_activity, R.id.cpxq_activity_view, R.id.cpxq_activity_iv_back);
	}
}
