/*
 * Has no logic beyond passing its layout, root view and back button ids to PageActivity.
 */
package com.mibenia.tzapp.mine;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 关于我们界面，静态内容
 */
public class AboutusActivity extends PageActivity {

	public AboutusActivity() {
		super(R.layout.aboutus_activity, R.id.aboutus_activity_view, R.id.aboutus_activity_iv_back);
	}
}
