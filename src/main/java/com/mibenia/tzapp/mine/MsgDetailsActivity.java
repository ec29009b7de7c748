/*
 * Copies the "title", "time" and "con" extras unchanged into three text views. A missing extra
 * yields null, which TextView shows as empty text, so the screen still opens.
 */
package com.mibenia.tzapp.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 消息详情界面，参数title、time、con分别是消息的标题、时间和内容
 */
public class MsgDetailsActivity extends PageActivity {

	public MsgDetailsActivity() {
		super(R.layout.details_activity, R.id.details_activity_view, R.id.details_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.details_activity_tv_title)).setText(getIntent().getStringExtra("title")); // 标题
		((TextView) findViewById(R.id.details_activity_tv_time)).setText(getIntent().getStringExtra("time")); // 时间
		((TextView) findViewById(R.id.details_activity_tv_con)).setText(getIntent().getStringExtra("con")); // 内容
	}
}
