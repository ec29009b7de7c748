/*
 * Robolectric tests of registering, logging in, resetting a forgotten password and the gesture
 * password. Each drives the screens and checks the server's user records and the app's
 * preferences. The static helpers here are shared with AccountTest: app, lastToast and pref read
 * the application's state; registered and avatar prepare accounts on the server directly over
 * HTTP; draw moves a finger over a gesture pad; and image writes a small JPEG. Where a refusal
 * happens on the device, the toast is read at once with lastToast, and where it needs the server's
 * answer, toast waits for it.
 */
package com.mibenia.tzapp.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.ForgetActivity;
import com.mibenia.tzapp.GuiDeActivity;
import com.mibenia.tzapp.LoadingActivity;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.MainActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.RegisterActivity;
import com.mibenia.tzapp.VerifySignActivity;
import com.mibenia.tzapp.YHXYActivity;
import com.mibenia.tzapp.entity.UserEntity;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.mine.SetSignActivity;
import com.mibenia.tzapp.mine.SignPwActivity;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.SharedPreferencesUtil;
import com.mibenia.tzapp.util.SignPwUtils;

/** Register, log in, reset a forgotten password, the gesture password. */
public class SignInTest extends AppTestBase {

	/**
	 * These are static flags of several screens; setting them before each test keeps one test's
	 * path from deciding the next one's.
	 */
	@Before
	public void flags() {
		GuiDeActivity.isshowbm = false;
		MainActivity.isverify = true;
		HomeFragment.issign = false;
		HomeFragment.isdis = false;
		VerifySignActivity.isfroget = false;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String pref(String file) {
		// The SignPw file keeps its value under "pw" and every other file under a key equal to its
		// name; a missing value reads as "".
		return app().getSharedPreferences(file, 0).getString(file.equals("SignPw") ? "pw" : file, "");
	}

	/** Registers the phone with that password on the server only, as another device would. */
	static String registered(String phone, String pw) throws Exception {
		call("sendCode", "Tel", des(phone), "tag", "t");
		// Being static, this method reaches the server through P2PServer.start() rather than the
		// server field; the code comes from the server's lastCode, and the new token from data.
		return call("regist", "Tel", des(phone), "Pwd", des(pw), "Code", des(stubserver.P2PServer.start().lastCode(phone))).getString("data");
	}

	/** Draws a pattern through the points (0..8, rows of three) on the screen's gesture pad, as a finger would. */
	static void draw(Activity a, int... points) {
		// VerifySignActivity has its own pad, and any other Activity uses signpw_activity_signpw.
		View v = a.findViewById(a instanceof VerifySignActivity ? R.id.verifysign_activity_signpw : R.id.signpw_activity_signpw);
		// The points sit at the centres of a 3×3 grid that fills the shorter side and is centred
		// along the longer one.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// For example, on a 900×1200 pad the cell is 300 and the top margin 150, so point 5
			// (column 2, row 1) is touched at x 750, y 600.
			float x = (v.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3) + cell / 2, y = (v.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3) + cell / 2;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
			// The finger lifts at the same spot 5 ms after the last move, and the earlier points
			// are 10 ms apart.
			if (i == points.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Runs the main looper half a second ahead, so whatever the pad does after the finger
		// lifts has happened before the screen is read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** A small JPEG, as a camera or a crop screen would leave it. */
	static byte[] image(File file, int colour) throws Exception {
		file.getParentFile().mkdirs();
		// The picture is 16×16 pixels of one colour, and the bytes returned are those actually on
		// disk, so callers can compare them exactly with what the app saved.
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Files.readAllBytes(file.toPath());
	}

	/** Puts a small JPEG as the user's avatar on the server, as iconchange receives it (multipart POST). */
	static byte[] avatar(String token) throws Exception {
		byte[] jpg = image(new File(app().getCacheDir(), "a.jpg"), Color.RED);
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.TextURL + "iconchange").openConnection();
		c.setDoOutput(true);
		// The multipart body is built by hand with boundary b0: the tokenId field, then the file
		// part carrying the JPEG, then the closing boundary.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--b0\r\nContent-Disposition: form-data; name=\"tokenId\"\r\n\r\n" + token
					+ "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\n").getBytes("UTF-8"));
			o.write(jpg);
			o.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		}
		// The upload must be accepted with state 1; the bytes are returned so the login test can
		// compare them with the downloaded avatar.
		assertEquals("1", JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("state"));
		return jpg;
	}

	@Test
	public void register() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.login_activity_tv_register);
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Both the service-terms link and the privacy link open YHXYActivity.
		click(reg, R.id.register_activity_tv_service);
		next(reg, YHXYActivity.class);
		click(reg, R.id.register_activity_tv_privacy);
		next(reg, YHXYActivity.class);

		type(reg, R.id.register_activity_et_tel, "13900000001");
		click(reg, R.id.register_activity_tv_code);
		toast("验证码发送成功,请注意查看");
		// The code typed is the one the server last sent to this phone.
		type(reg, R.id.register_activity_et_code, server.lastCode("13900000001"));
		type(reg, R.id.register_activity_et_pw, "abc123");
		type(reg, R.id.register_activity_et_againpw, "abc123");
		// Ticks the agreement; without it registering is refused, as registerRefusals shows.
		click(reg, R.id.register_activity_iv_onoff);
		click(reg, R.id.register_activity_bt_register);
		next(reg, MainActivity.class);
		posted("regist");
		assertTrue(reg.isFinishing());
		// The stored token must be the server's current one for this user, and the stored user
		// must carry the phone.
		assertEquals(server.user("13900000001").get("token"), pref("token"));
		assertEquals("abc123", server.user("13900000001").get("password"));
		assertEquals("13900000001", new SharedPreferencesUtil(app(), "USER").getObject("user", UserEntity.class).getTel());
	}

	@Test
	public void registerRefusals() throws Exception {
		registered("13900000002", "123456");
		RegisterActivity reg = launch(RegisterActivity.class, null);
		type(reg, R.id.register_activity_et_tel, "13900000002");
		click(reg, R.id.register_activity_tv_code);
		toast("手机号已注册");
		// For a number that is already registered, no code is sent at all.
		assertNull(server.lastCode("13900000002"));

		type(reg, R.id.register_activity_et_tel, "13900000003");
		type(reg, R.id.register_activity_et_pw, "abc123");
		type(reg, R.id.register_activity_et_againpw, "abc124");
		type(reg, R.id.register_activity_et_code, "000000");
		click(reg, R.id.register_activity_bt_register);
		// The password mismatch is caught on the device, so the toast is read without waiting.
		assertEquals("两次输入密码不一致", lastToast());
		type(reg, R.id.register_activity_et_againpw, "abc123");
		click(reg, R.id.register_activity_bt_register);
		assertEquals("您还未同意服务条款和隐私政策", lastToast());
		click(reg, R.id.register_activity_iv_onoff);
		click(reg, R.id.register_activity_tv_code);
		toast("验证码发送成功,请注意查看");
		// Chooses a code certain to differ from the one sent: 111111 if the server happened to
		// send 000000, and 000000 otherwise.
		type(reg, R.id.register_activity_et_code, server.lastCode("13900000003").equals("000000") ? "111111" : "000000");
		click(reg, R.id.register_activity_bt_register);
		toast("验证码错误");
		// A refused registration creates no user and stores no token.
		assertNull(server.user("13900000003"));
		assertEquals("", pref("token"));
	}

	@Test
	public void login() throws Exception {
		// The account gets an avatar first, so the login must download it to user_icon.jpg.
		byte[] jpg = avatar(registered("13900000011", "pass1234"));
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.login_activity_bt_login);
		assertEquals("请输入手机号", lastToast());
		// The number has ten digits, one short, so it is refused as invalid.
		type(login, R.id.login_activity_et_num, "1390000001");
		click(login, R.id.login_activity_bt_login);
		assertEquals("请输入有效手机号", lastToast());
		type(login, R.id.login_activity_et_num, "13900000011");
		click(login, R.id.login_activity_bt_login);
		assertEquals("请输入密码", lastToast());
		// These checks on the device show no waiting dialog.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		type(login, R.id.login_activity_et_pw, "wrong12");
		click(login, R.id.login_activity_bt_login);
		toast("账号或密码错误");
		assertEquals("", pref("token"));

		type(login, R.id.login_activity_et_pw, "pass1234");
		click(login, R.id.login_activity_bt_login);
		next(login, MainActivity.class);
		posted("gettokenbypwd");
		assertEquals("登录成功", lastToast());
		assertEquals(server.user("13900000011").get("token"), pref("token"));
		assertEquals("13900000011", new SharedPreferencesUtil(app(), "USER").getObject("user", UserEntity.class).getTel());
		// The avatar saved on login must match the uploaded one byte for byte.
		assertArrayEquals(jpg, Files.readAllBytes(new File(app().getFilesDir(), "user_icon.jpg").toPath()));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		registered("13900000021", "old1234");
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.login_activity_tv_forget);
		ForgetActivity forget = next(login, ForgetActivity.class);
		type(forget, R.id.forget_activity_et_tel, "13900000021");
		click(forget, R.id.forget_activity_tv_code);
		toast("验证码发送成功,请注意查看");
		type(forget, R.id.forget_activity_et_code, server.lastCode("13900000021"));
		type(forget, R.id.forget_activity_et_newpw, "new1234");
		type(forget, R.id.forget_activity_et_againpw, "new1234");
		click(forget, R.id.forget_activity_bt_sure);
		toast("修改成功");
		posted("forgot");
		assertTrue(forget.isFinishing());

		// The login screen is still there under the finished forget screen; the old password is
		// now refused and the new one accepted.
		type(login, R.id.login_activity_et_num, "13900000021");
		type(login, R.id.login_activity_et_pw, "old1234");
		click(login, R.id.login_activity_bt_login);
		toast("账号或密码错误");
		type(login, R.id.login_activity_et_pw, "new1234");
		click(login, R.id.login_activity_bt_login);
		next(login, MainActivity.class);
	}

	@Test
	public void forgetRefusals() throws Exception {
		registered("13900000022", "old1234");
		ForgetActivity forget = launch(ForgetActivity.class, null);
		// This number was never registered.
		type(forget, R.id.forget_activity_et_tel, "13900000029");
		type(forget, R.id.forget_activity_et_code, "123456");
		type(forget, R.id.forget_activity_et_newpw, "new12");
		click(forget, R.id.forget_activity_bt_sure);
		// A five-character password is refused for its length even though the confirmation is
		// still empty.
		assertEquals("密码长度至少为六位", lastToast());
		type(forget, R.id.forget_activity_et_newpw, "new1234");
		type(forget, R.id.forget_activity_et_againpw, "new1234");
		click(forget, R.id.forget_activity_bt_sure);
		// The unknown number is refused by the server.
		toast("账号不存在");
		type(forget, R.id.forget_activity_et_tel, "13900000022");
		click(forget, R.id.forget_activity_tv_code);
		toast("验证码发送成功,请注意查看");
		// As in registerRefusals, this code is certain to be wrong.
		type(forget, R.id.forget_activity_et_code, server.lastCode("13900000022").equals("123456") ? "654321" : "123456");
		click(forget, R.id.forget_activity_bt_sure);
		toast("验证码错误");
		assertFalse(forget.isFinishing());
		// The refusals leave the screen open and the password unchanged.
		assertEquals("old1234", server.user("13900000022").get("password"));
	}

	@Test
	public void gestureOfferedSetAndAskedAtStart() throws Exception {
		registered("13900000031", "pass1234");
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.login_activity_et_num, "13900000031");
		type(login, R.id.login_activity_et_pw, "pass1234");
		click(login, R.id.login_activity_bt_login);
		MainActivity main = next(login, MainActivity.class);
		// After a login, the main screen offers the gesture password in a dialog.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.sign_dialog_bt_yes).performClick();
		SignPwActivity set = next(main, SignPwActivity.class);
		assertEquals("设置手势密码", text(set, R.id.signpw_activity_tv_title));
		draw(set, 0, 1, 2, 5);
		// The first drawing is asked for again, to confirm it.
		assertEquals("确认解锁图案", text(set, R.id.signpw_activity_tv_msg));
		draw(set, 0, 1, 2, 5);
		toast("设置成功");
		assertTrue(set.isFinishing());
		// The stored value is the MD5 of the point indices in order, "0125" here.
		assertEquals(new SignPwUtils().toMd5("0125", ""), pref("SignPw"));

		// the app starts again (not for the first time): the gesture is asked for before the main screen
		app().getSharedPreferences("onetime", 0).edit().putInt("onetime", 1).commit();
		VerifySignActivity verify = next(next(launch(LoadingActivity.class, null), MainActivity.class), VerifySignActivity.class);
		// Three points out of the four are refused.
		draw(verify, 0, 1, 2);
		assertEquals("密码错误", lastToast());
		draw(verify, 0, 1, 2, 5);
		next(verify, MainActivity.class);
		// A passed check clears the static isverify; setting it back makes MainActivity ask again.
		assertFalse(MainActivity.isverify);

		// and once more, where the user has forgotten it
		MainActivity.isverify = true;
		verify = next(launch(MainActivity.class, null), VerifySignActivity.class);
		click(verify, R.id.verifysign_activity_tv_forget);
		next(verify, LoginActivity.class);
		assertEquals("", pref("token"));
		assertEquals("", pref("SignPw"));
		// Forgetting the gesture signs the user out: the token, the gesture hash and the avatar
		// are all removed.
		assertFalse(new File(app().getFilesDir(), "user_icon.jpg").exists());
	}

	@Test
	public void gestureChangedAndTurnedOff() throws Exception {
		signedIn("13900000041");
		// The controller is kept so the screen can be paused and resumed, after which it shows the
		// stored state again.
		ActivityController<SetSignActivity> ctl = Robolectric.buildActivity(SetSignActivity.class).setup();
		SetSignActivity setSign = ctl.get();
		// The change row is hidden while no gesture password is set.
		assertEquals(View.GONE, setSign.findViewById(R.id.setsign_activity_linear_change).getVisibility());
		click(setSign, R.id.setsign_activity_iv_onoff);
		SignPwActivity set = next(setSign, SignPwActivity.class);
		draw(set, 0, 4, 8);
		draw(set, 0, 4, 8);
		toast("设置成功");
		// The change row appears once the screen resumes.
		ctl.pause().resume();
		assertEquals(View.VISIBLE, setSign.findViewById(R.id.setsign_activity_linear_change).getVisibility());

		click(setSign, R.id.setsign_activity_linear_change);
		SignPwActivity change = next(setSign, SignPwActivity.class);
		assertEquals("修改手势密码", text(change, R.id.signpw_activity_tv_title));
		// The current pattern is asked for first, and a different one is refused.
		draw(change, 2, 4, 6);
		assertEquals("密码错误", lastToast());
		draw(change, 0, 4, 8);
		assertEquals("绘制新解锁图案", text(change, R.id.signpw_activity_tv_msg));
		draw(change, 6, 7, 8, 5);
		assertEquals("确认新解锁图案", text(change, R.id.signpw_activity_tv_msg));
		draw(change, 6, 7, 8, 5);
		assertEquals("修改成功", lastToast());
		// The stored value is now the MD5 of "6785".
		assertEquals(new SignPwUtils().toMd5("6785", ""), pref("SignPw"));

		click(setSign, R.id.setsign_activity_iv_onoff);
		// Turning the gesture off asks for the current pattern on VerifySignActivity; once it is
		// drawn, the hash is cleared and the row hides again.
		VerifySignActivity off = next(setSign, VerifySignActivity.class);
		draw(off, 6, 7, 8, 5);
		assertTrue(off.isFinishing());
		assertEquals("", pref("SignPw"));
		ctl.pause().resume();
		assertEquals(View.GONE, setSign.findViewById(R.id.setsign_activity_linear_change).getVisibility());
	}
}
