package com.mibenia.tzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.util.DesUtil;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;

import stubserver.P2PServer;

/** What the tests share: the server replacement, and the host's part (running the main looper, starting Activities). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected P2PServer server;

	@Before
	public void startServer() {
		server = P2PServer.start();
		server.reset();
	}

	/** Runs the main looper, where loopj's callbacks arrive, and its clock until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the Activity has started another one, and starts that one as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(type.getSimpleName() + " to be started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Calls an endpoint of the server replacement as the app does and returns its answer. */
	public static JSONObject call(String path, String... nameValue) throws Exception {
		StringBuilder url = new StringBuilder(HttpUtil.TextURL + path + "?");
		for (int i = 0; i < nameValue.length; i += 2) {
			url.append(nameValue[i]).append('=').append(URLEncoder.encode(nameValue[i + 1], "UTF-8")).append('&');
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			return JSONObject.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	public static String des(String plain) throws Exception {
		return DesUtil.DesEncrypt(plain, DesUtil.DesKey);
	}

	/** Registers the phone on the server with password "123456" and signs the app in as LoginActivity does. */
	public String signedIn(String phone) throws Exception {
		call("sendCode", "Tel", des(phone), "tag", "test");
		String token = call("regist", "Tel", des(phone), "Pwd", des("123456"), "Code", des(server.lastCode(phone)),
				"Os", "Android", "Device", "test", "Version", "1.0").getString("data");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", token).commit();
		UserEntity user = new UserEntity();
		user.setTel(phone);
		new SharedPreferencesUtil(context, "USER").setObject("user", user);
		return token;
	}
}
