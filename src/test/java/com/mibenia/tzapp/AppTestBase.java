package com.mibenia.tzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;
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
		// Reset before each test, so no users, codes or trades remain from an earlier test.
		server = P2PServer.start();
		server.reset();
	}

	/**
	 * Each test is a new run of the app: a new HTTP client, as a new process has. (loopj keeps the connection of a
	 * request that a screen cancels in flight, so one client would run out of connections over many runs.)
	 * Each request runs in a context of its own over the client's: in the one context that loopj shares, a finished
	 * request's connection stands in for a running one's, and httpclient then finds it shut down.
	 */
	@Before
	public void newClient() {
		HttpUtil.client = new AsyncHttpClient() {
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext shared, HttpUriRequest request,
					String contentType, ResponseHandlerInterface handler, Context context) {
				// A BasicHttpContext over the shared one keeps its writes to itself and still
				// reads what it lacks from the shared context.
				return super.newAsyncHttpRequest(client, new BasicHttpContext(shared), request, contentType, handler, context);
			}
		};
		// The timeout is longer than waitFor's 20 s, so a hanging request fails as a waitFor
		// timeout, not as an error answer.
		HttpUtil.client.setTimeout(32000);
	}

	/** Lets the answers of this test's requests arrive here, not in the next test, where the server has forgotten its users. */
	@After
	public void endRequests() {
		// This waits at most 5 s. Any request still running after that answers into the next test.
		long end = System.currentTimeMillis() + 5000;
		// The cast only works while the client's pool is a ThreadPoolExecutor.
		while (((ThreadPoolExecutor) HttpUtil.client.getThreadPool()).getActiveCount() > 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Runs the main looper, where loopj's callbacks arrive, and its clock until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling moves the looper's clock 50 ms per pass, so delayed messages come due as well
			// as loopj's callbacks.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// The condition is checked before the deadline, so a condition that holds on the last
			// pass still passes.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The real sleep gives the HTTP threads time to answer before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the Activity has started another one, and starts that one as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// started consumes the intent, so the next call waits for a later start.
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the text into the field, as the keyboard would. */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		// This runs what the text change posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// This runs what the click posted.
		ShadowLooper.idleMainLooper();
	}

	/** Calls an api/p2p/ endpoint of the server replacement as the app does and returns its answer. */
	public static JSONObject call(String path, String... nameValue) throws Exception {
		return get(HttpUtil.TextURL + path, nameValue);
	}

	/** Calls a baofupayment/ endpoint of the server replacement as the app does. */
	public static JSONObject bf(String path, String... nameValue) throws Exception {
		return get(HttpUtil.BFURL + path, nameValue);
	}

	private static JSONObject get(String path, String... nameValue) throws Exception {
		// nameValue must come in name-value pairs; an odd count throws. Only the values are
		// encoded, and a trailing '&' stays: ("Tel", "a b") gives "...?Tel=a+b&".
		StringBuilder url = new StringBuilder(path + "?");
		for (int i = 0; i < nameValue.length; i += 2) {
			url.append(nameValue[i]).append('=').append(URLEncoder.encode(nameValue[i + 1], "UTF-8")).append('&');
		}
		try (InputStream in = new URL(url.toString()).openStream()) {
			// The answer must be a JSON object.
			return JSONObject.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	public static String des(String plain) throws Exception {
		return DesUtil.DesEncrypt(plain, DesUtil.DesKey);
	}

	/** Registers the phone on the server with password "123456" and signs the app in as LoginActivity does. */
	public String signedIn(String phone) throws Exception {
		call("sendCode", "Tel", des(phone), "tag", "test");
		// The code is read from the server, as the user would read it from the message.
		String token = call("regist", "Tel", des(phone), "Pwd", des("123456"), "Code", des(server.lastCode(phone)),
				"Os", "Android", "Device", "test", "Version", "1.0").getString("data");
		Context context = RuntimeEnvironment.getApplication();
		// This is the same file and key that pref("token") reads.
		context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", token).commit();
		UserEntity user = new UserEntity();
		user.setTel(phone);
		new SharedPreferencesUtil(context, "USER").setObject("user", user);
		return token;
	}

	/** signedIn, then verify: a verified user with money. */
	public String verified(String phone, Object money) throws Exception {
		String token = signedIn(phone);
		verify(phone, money);
		return token;
	}

	/** Binds a card and identity made from the phone (baofupayment/checkinfo) and has a first recharge paid. */
	public void verify(String phone, Object money) throws Exception {
		// The numbers come from the phone, so each user gets its own: 6 + 11 + 1 = 18 characters
		// of ID, and 6 + 11 + 2 = 19 card digits.
		assertEquals("1", bf("checkinfo", "Mobile", phone, "IdCard", "110105" + phone + "X", "IdHolder", "张三",
				"bankid", "ICBC", "bankcard", "622202" + phone + "00").getString("state"));
		recharge(phone, money);
	}

	/** A recharge (baofupayment/SDK) that the test says was paid. */
	public void recharge(String phone, Object money) throws Exception {
		// money goes as its string form, so 1000 and "1000.00" are sent differently.
		assertEquals("1", bf("SDK", "Mobile", phone, "TxnAmt", "" + money).getString("state"));
		// This marks the phone's latest trade paid. It fails if the server has no such trade.
		assertTrue(server.tradePaid(server.lastTradeNo(phone)));
	}

	/** The next Activity the screen asked to start, without starting it. */
	public static Intent started(Activity from, Class<?> type) {
		// Peeking does not consume the intent. If a start of another class is queued first, this
		// waits until the timeout.
		waitFor(type.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(from).getNextStartedActivity();
	}

	/** The app asked the endpoint (of api/p2p/ or baofupayment/), each time with a POST whose values are in the body, none in the address. */
	public void posted(String endpoint) {
		boolean asked = false;
		for (String r : server.requests()) {
			// The regex matches method, space, a first segment, an optional p2p/, then the
			// endpoint with an optional query.
			if (r.matches("\\w+ /\\w+/(p2p/)?" + endpoint + "(\\?.*)?")) {
				// "GET /api/p2p/regist?Tel=x" matches above, but it must equal "POST
				// /api/p2p/regist". So both a GET and a query string fail.
				assertEquals("POST /" + r.split("/", 2)[1].replaceAll("\\?.*", ""), r);
				asked = true;
			}
		}
		assertTrue(endpoint + " was not asked", asked);
	}

	/** Clicks a view of the dialog that shows last. */
	public static void clickInDialog(int id) {
		// This throws if no dialog has been shown yet.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	public static void toast(String expected) {
		// Only the latest toast counts. A match that a later toast replaced is missed.
		waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets the header or footer of an earlier pull go back first, as a user waits for it. */
	public static void drag(Activity a, int id, float... ys) {
		// 2 s of looper clock.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		drag(a.findViewById(id), ys);
	}

	/** Pulls down and waits for the refresh to end. */
	public static void pullDown(Activity a, int id) {
		// Rising y moves the finger down the screen: a 400 px pull.
		drag(a, id, 100, 200, 300, 400, 500);
		// The refresh is over once the header reads success or failure.
		waitFor("the refresh", () -> text(a.findViewById(id), R.id.state_tv).matches("刷新(成功|失败)"));
	}

	/** Pulls up and waits for the loading to end. */
	public static void pullUp(Activity a, int id) {
		// Falling y moves the finger up the screen.
		drag(a, id, 500, 400, 300, 200, 100);
		waitFor("the loading", () -> text(a.findViewById(id), R.id.loadstate_tv).matches("加载(成功|失败)"));
	}

	/** A finger put down at ys[0], moved through the other ys and lifted. */
	public static void drag(View v, float... ys) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t. Moves come 10 ms apart and the lift at t + 100, so
		// with more than 10 ys the moves would pass the lift. An empty ys throws.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
	}
}
