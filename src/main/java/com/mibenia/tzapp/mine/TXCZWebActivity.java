/*
 * Shows a web page in a WebView, with the title and address taken from the "title" and "bfurl"
 * extras; both must be present because they are trimmed directly. A loading dialog is shown during
 * setup and closed once page progress reaches 80 percent. The activity is exposed to page scripts
 * under the name "android", and its showToast call closes the screen. The back key steps back
 * through web history before it leaves the activity.
 */
package com.mibenia.tzapp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.tzapp.R;
import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;

public class TXCZWebActivity extends Activity {
	private Context context = this;
	private ImageView iv_back;
	private TextView tv_title;
	private WebView webView;
	private Dialog dialog; // 对话框
	private String url;
	private View lineview, bottomview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txczweb_activity);
		bottomview = findViewById(R.id.bottom_view);
		lineview = findViewById(R.id.txczweb_activity_view);
		AppUtils.systembar(TXCZWebActivity.this, lineview, bottomview);
		ActivityManager.getInstance().addActivity(this);
		// 初始化组件
		initView();
		// 初始化事件
		initEvent();
	}

	// 初始化组件
	private void initView() {
		this.webView = (WebView) findViewById(R.id.txczweb_activity_webview);
		this.iv_back = (ImageView) findViewById(R.id.txczweb_activity_iv_back);
		this.tv_title = (TextView) findViewById(R.id.txczweb_activity_tv_title);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.LayoutParams params = lineview.getLayoutParams();
			params.height = AppUtils.getStatusBarHeight(context);
			lineview.setLayoutParams(params);
		} else {
			lineview.setVisibility(View.GONE);
		}
		dialog = new Dialog(context, R.style.dialog);
		View mView = LayoutInflater.from(context).inflate(R.layout.login_dialog,
				null);
		TextView tv_dialog = (TextView) mView.findViewById(R.id.textlogin);
		tv_dialog.setText("请稍后 . . . ");
		// Touching outside lets the user close the dialog early, for example when a page never
		// reports 80 percent.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(mView);
		dialog.show();
		tv_title.setText(getIntent().getStringExtra("title")
				.trim());
		url = getIntent().getStringExtra("bfurl").trim();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.loadUrl(url);
		webView.addJavascriptInterface(this, "android");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载进度达到80%时关闭对话框
				if (newProgress >= 80) {
					dialog.dismiss();
				}
			}
		});
	}

	// 初始化事件
	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@JavascriptInterface
	public void showToast() {
		// Script bridge calls do not arrive on the UI thread, so finish is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	};

	/** 监听返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back returns to the previous page; only when none is left
		// does it fall through and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
