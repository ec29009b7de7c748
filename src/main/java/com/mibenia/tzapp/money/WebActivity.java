/*
 * Renders the agreement HTML held in XIEYI into a WebView; nothing is fetched from the network and
 * no intent extras are read.
 */
package com.mibenia.tzapp.money;

import android.os.Bundle;
import android.webkit.WebView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 购买协议界面(购买页的协议链接打开这里，不带参数)，协议内容是本类里的固定网页
 */
public class WebActivity extends PageActivity {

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

	public WebActivity() {
		super(R.layout.web_activity, R.id.web_activity_view, R.id.web_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The WebView lookup below runs after super.onCreate. The load passes utf-8 to match the
		// charset declared inside XIEYI, and a null base URL, since the HTML holds no relative
		// links.
		super.onCreate(savedInstanceState);
		((WebView) findViewById(R.id.web_activity_webview)).loadDataWithBaseURL(null, XIEYI, "text/html", "utf-8", null); // 网页
	}
}
