/*
 * Shows the score from the "num" extra in one text view, and adds the "time" extra on a second
 * line when it is present.
 */
package com.mibenia.tzapp.money;

import android.os.Bundle;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 芝麻信用分界面，参数num为信用分(调用处已限制在350到950之间)，time为评估时间
 */
public class ZMActivity extends PageActivity {

	public ZMActivity() {
		super(R.layout.zm_activity, R.id.zm_activity_view, R.id.zm_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_sesame = (TextView) findViewById(R.id.zm_activity_sesame); // 信用分
		String num = getIntent().getStringExtra("num");
		String time = getIntent().getStringExtra("time");
		// With num "700" and no time extra, the text is "信用分 700". A missing num prints as "null",
		// because string concatenation converts null that way.
		if (time != null) {
			tv_sesame.setText("信用分 " + num + "\n评估时间：" + time);
		} else {
			tv_sesame.setText("信用分 " + num);
		}
	}
}
