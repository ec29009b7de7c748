/*
 * Holds the server base URLs and one shared AsyncHttpClient through which every GET and POST here
 * is sent. The static block sets a 32000 ms timeout before any request is made.
 */
package com.mibenia.tzapp.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	/**
	 * Read from the "p2p.server" system property, with a fixed fallback. BFURL and TextURL are
	 * built from it at class load, so changing URL later does not change them.
	 */
	public static String URL=System.getProperty("p2p.server", "http://www.p2p-server.example/");
	public static String BFURL=URL+"baofupayment/";//宝付url
	public static String TextURL=URL+"api/p2p/";//理财接口URL
	
	public static boolean baofoo=true;
	
	public static AsyncHttpClient client = new AsyncHttpClient();
	static{
		client.setTimeout(32000);
	}
	/**
	 * 完成http get 访问
	 */
	public static void sendHttpByGet(String urlPath, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(urlPath, params, res);
	}

	/**
	 * 完成http get 访问
	 */
	public static void get(Context context, String urlPath,
			RequestParams params, AsyncHttpResponseHandler res) {
		// Passing a Context ties the request to it, so cancelRequest can later cancel it by that
		// same Context.
		client.get(context, urlPath, params, res);
	}

	/**
	 * 完成http post请求
	 */
	public static void sendHttpByPost(String urlPath, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.post(urlPath, params, res);
	}

	// 取消网络请求
	public static void cancelRequest(Context appContext) {
		// The true flag also interrupts requests for this context that are already running.
		client.cancelRequests(appContext, true);
	}
}
