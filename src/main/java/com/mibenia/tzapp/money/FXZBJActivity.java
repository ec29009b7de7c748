/*
 * Static page with no code beyond passing its layout and view ids to PageActivity.
 */
package com.mibenia.tzapp.money;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 风险准备金说明界面，静态内容
 */
public class FXZBJActivity extends PageActivity {

	public FXZBJActivity() {
		super(R.layout.fxzbj_activity, R.id.fxzbj_activity_view, R.id.fxzbj_activity_iv_back);
	}
}
