package com.mibenia.tzapp.home;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/*
 * 首页广告图的网页界面，参数url为要打开的网址，title为广告标题
 */
public class ImgWebActivity extends Activity {

	private Context context = this; // 上下文
	private ImageView iv_back; // 返回
	private WebView webView; // 网页
	private View bottomview; // 底部虚拟按键view
	private View lineview; // 手机状态栏view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgweb_activity);
		bottomview = this.findViewById(R.id.bottom_view);
		lineview = this.findViewById(R.id.imgweb_activity_view);
		AppUtils.systembar(this, lineview, bottomview); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		initView();
		initEvent();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.imgweb_activity_iv_back); // 返回
		webView = (WebView) findViewById(R.id.imgweb_activity_webview); // 网页
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 判断SDK版本是不是5.0或者高于5.0
			ViewGroup.LayoutParams para = lineview.getLayoutParams();
			para.height = AppUtils.getStatusBarHeight(context); // 将虚拟view的高度设置为和手机状态栏一样高
			lineview.setLayoutParams(para);
		} else {
			lineview.setVisibility(View.GONE);
		}
		// The layout has no title text view, so the banner title becomes the activity title.
		setTitle(getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient()); // 链接在本界面内打开
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 监听返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
