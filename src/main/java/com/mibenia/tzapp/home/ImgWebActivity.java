/*
 * Opens the address from the "url" extra in a WebView with JavaScript and DOM storage enabled, and
 * shows the "title" extra as the activity title. Back first steps through the WebView's history
 * and only then falls through to the inherited key handling.
 */
package com.mibenia.tzapp.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.PageActivity;

/*
 * 首页广告图的网页界面，参数url为要打开的网址，title为广告标题
 */
public class ImgWebActivity extends PageActivity {

	private WebView webView; // 网页

	public ImgWebActivity() {
		super(R.layout.imgweb_activity, R.id.imgweb_activity_view, R.id.imgweb_activity_iv_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.imgweb_activity_webview); // 网页
		// The layout's title text view has no id and fixed text, so the banner title becomes the activity title.
		setTitle(getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Together with the wide viewport, this lays the page out at its own viewport width and
		// zooms out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient()); // 链接在本界面内打开
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** 监听返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while the page history still
		// has entries.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
