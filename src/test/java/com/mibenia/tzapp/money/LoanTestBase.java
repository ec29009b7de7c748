package com.mibenia.tzapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.util.HttpUtil;

/** What the loan and bid tests share: a verified user with money, made through the server as the app would. */
public abstract class LoanTestBase extends AppTestBase {

	/** Calls baofupayment/{path} as the app does (HttpUtil.BFURL). */
	static JSONObject bf(String path, String... nameValue) throws Exception {
		StringBuilder url = new StringBuilder(HttpUtil.BFURL + path + "?");
		for (int i = 0; i < nameValue.length; i += 2) {
			url.append(nameValue[i]).append('=').append(URLEncoder.encode(nameValue[i + 1], "UTF-8")).append('&');
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Signs the phone in, binds a card (baofupayment/checkinfo), recharges (baofupayment/SDK) and has it paid: verified. */
	String investor(String phone, String money) throws Exception {
		String token = signedIn(phone);
		assertEquals("1", bf("checkinfo", "Mobile", phone, "IdCard", "110105" + phone + "X", "IdHolder", "张三",
				"bankcard", "622202" + phone + "00", "bankid", "ICBC").getString("state"));
		assertEquals("1", bf("SDK", "Mobile", phone, "TxnAmt", money).getString("state"));
		assertTrue(server.tradePaid(server.lastTradeNo(phone)));
		return token;
	}

	/** The next Activity the screen asked to start (screens of other issues are only checked, not run). */
	static Intent started(Activity from, Class<?> type) {
		final Intent[] i = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	static void toast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void clickInDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}
}
