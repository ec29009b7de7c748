/*
 * Has no logic beyond passing its layout, root view and back button ids to PageActivity.
 */
package com.mibenia.tzapp;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 用户协议界面(注册页的服务条款和隐私政策都打开这里)，内容是布局里的静态文字
 */
public class YHXYActivity extends PageActivity {

	public YHXYActivity() {
		super(R.layout.yhxy_activity, R.id.yhxy_activity_view, R.id.yhxy_activity_iv_back);
	}
}
