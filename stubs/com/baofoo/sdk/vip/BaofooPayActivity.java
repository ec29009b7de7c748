// Billing stand-in for the Baofoo payment SDK (not served by any registry). It takes no payment: it answers
// unpaid ("订单取消") to the PAY_TOKEN it is started with, unless a test has called setPaidForTest(true).
package com.baofoo.sdk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {
	private static boolean paid;
	public static String lastToken;

	/** Only a test calls this, to make the next payments answer paid. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastToken = getIntent().getStringExtra("PAY_TOKEN");
		Intent result = new Intent();
		result.putExtra("PAY_RESULT", paid ? "1" : "0");
		result.putExtra("PAY_MESSAGE", paid ? "支付成功" : "订单取消");
		setResult(RESULT_OK, result);
		finish();
	}
}
