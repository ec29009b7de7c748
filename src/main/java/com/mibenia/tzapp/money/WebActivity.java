package com.mibenia.tzapp.money;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/*
 * 购买协议界面(购买页的协议链接打开这里，不带参数)，协议内容是本类里的固定网页
 */
public class WebActivity extends Activity {

	/** 协议内容 */
	private static final String XIEYI = "<html><head><meta charset=\"utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
			+ "<body style=\"padding:10px;color:#333333;font-size:14px;line-height:1.6\">"
			+ "<h3 style=\"text-align:center\">理财服务协议</h3>"
			+ "<p>一、出借人通过本平台购买理财产品，即表示已阅读并同意本协议。</p>"
			+ "<p>二、出借人的资金将按所购产品的约定出借给平台审核通过的借款人，期限和年化利率以产品页面显示为准。</p>"
			+ "<p>三、产品到期后，本金和收益将返还至出借人的账户余额。</p>"
			+ "<p>四、借款逾期时，平台按风险准备金规则先行垫付本金和利息。</p>"
			+ "<p>五、理财有风险，投资需谨慎。</p>"
			+ "</body></html>";

	private Context context = this; // 上下文
	private ImageView iv_back; // 返回
	private WebView webView; // 网页
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.web_activity_view);
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.web_activity_iv_back); // 返回
		webView = (WebView) findViewById(R.id.web_activity_webview); // 网页
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}
		webView.loadDataWithBaseURL(null, XIEYI, "text/html", "utf-8", null);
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
