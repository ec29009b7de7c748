/*
 * Robolectric tests of the personal centre and the screens it opens. Each drives the Activities
 * with AppTestBase's helpers and checks the outcome in the server's user records and in the app's
 * preferences and files. answer and pickFromGallery play the part of screens started for a result,
 * and MediaScanner answers the media store calls that the camera path makes. Toasts, preferences
 * and the application come from SignInTest's static helpers.
 */
package com.mibenia.tzapp.account;

import static com.mibenia.tzapp.account.SignInTest.app;
import static com.mibenia.tzapp.account.SignInTest.image;
import static com.mibenia.tzapp.account.SignInTest.lastToast;
import static com.mibenia.tzapp.account.SignInTest.pref;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.mibenia.tzapp.AppTestBase;
import com.mibenia.tzapp.GuiDeActivity;
import com.mibenia.tzapp.LoginActivity;
import com.mibenia.tzapp.MainActivity;
import com.mibenia.tzapp.R;
import com.mibenia.tzapp.mine.AboutusActivity;
import com.mibenia.tzapp.mine.CenterActivity;
import com.mibenia.tzapp.mine.FeedBackActivity;
import com.mibenia.tzapp.mine.PWSetActivity;
import com.mibenia.tzapp.mine.RedactActivity;
import com.mibenia.tzapp.util.ImageUtils;
import com.mibenia.tzapp.util.SignPwUtils;

/** The personal centre, editing the profile, changing the password, feedback; an expired token. */
public class AccountTest extends AppTestBase {

	/**
	 * These are static flags that other tests may have changed; setting them here gives each test
	 * the same start.
	 */
	@Before
	public void flags() {
		GuiDeActivity.isshowbm = false;
		MainActivity.isverify = true;
	}

	/** Answers the screen that the Activity started for a result with the given request code. */
	static void answer(Activity a, int requestCode, Intent data) {
		// Takes the oldest pending start-for-result off the queue, so each call consumes one
		// request; a request code other than the expected one fails the test before any result is
		// delivered.
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		// Delivers RESULT_OK and the data to the Activity's onActivityResult, as the started
		// screen would when it finishes.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/** Picks a picture in the gallery for the avatar, from the profile's photo dialog; the crop screen comes next. */
	static void pickFromGallery(Activity redact) throws Exception {
		click(redact, R.id.redact_activity_iv_user);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_tv_xc).performClick();
		// The picked picture is a real blue JPEG in the cache directory, returned as a file URI;
		// the app then starts the crop with code 5003, which callers answer next.
		File picked = new File(app().getCacheDir(), "picked.jpg");
		image(picked, Color.BLUE);
		answer(redact, 5002, new Intent().setData(Uri.fromFile(picked)));
	}

	static File icon() {
		return new File(app().getFilesDir(), "user_icon.jpg");
	}

	@Test
	public void personalCentre() throws Exception {
		signedIn("13900000051");
		// This is the MD5 that setting the pattern 0, 1, 2, 5 stores, so the centre reports the
		// gesture password as on.
		app().getSharedPreferences("SignPw", 0).edit().putString("pw", new SignPwUtils().toMd5("0125", "")).commit();
		// The 2048 zero bytes, plus the JPEG written next into the same directory, put a little
		// over 2 KB in the cache, which the label must show as 2.xxKB.
		Files.write(new File(app().getCacheDir(), "c.bin").toPath(), new byte[2048]);
		// The avatar's bytes go to user_icon.jpg while their source stays in the cache; the logout
		// at the end must delete the icon.
		Files.write(icon().toPath(), image(new File(app().getCacheDir(), "i.jpg"), Color.RED));

		MainActivity main = launch(MainActivity.class, null);
		click(main, R.id.main_activity_linear_me);
		click(main, R.id.mine2_fragment_relative_grzx);
		CenterActivity centre = next(main, CenterActivity.class);
		waitFor("the nickname", () -> text(centre, R.id.center_activity_tv_username).equals(server.user("13900000051").get("nickName")));
		assertEquals("已开启", text(centre, R.id.center_activity_tv_show));
		// Two spaces come before the bracket, and the pattern accepts any two decimals, since the
		// JPEG's size varies.
		assertTrue(text(centre, R.id.center_activity_tv_clearmsg).matches("清空缓存  \\(2\\.\\d\\dKB\\)"));
		click(centre, R.id.center_activity_relative_clear);
		assertEquals("清空缓存  (0.0MB)", text(centre, R.id.center_activity_tv_clearmsg));
		assertEquals("缓存已清空", lastToast());
		assertEquals(0, app().getCacheDir().list().length);

		click(centre, R.id.center_activity_relative_aboutus);
		next(centre, AboutusActivity.class);
		click(centre, R.id.center_activity_relative_feedback);
		next(centre, FeedBackActivity.class);
		click(centre, R.id.center_activity_relative_kf);
		// The kf row opens a dialog, and its qx button must close it.
		Dialog kf = ShadowDialog.getLatestDialog();
		assertTrue(kf.isShowing());
		kf.findViewById(R.id.kf_dialog_tv_qx).performClick();
		assertFalse(kf.isShowing());

		click(centre, R.id.center_activity_bt_finish);
		// Logging out needs bt_sure in the confirm dialog; after it the centre finishes, and the
		// token, the gesture hash and the avatar file are all gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertTrue(centre.isFinishing());
		assertEquals("", pref("token"));
		assertEquals("", pref("SignPw"));
		assertFalse(icon().exists());
	}

	/** The device's media scanner, which the host lacks: below target 30 the framework has it scan a camera's file:// output. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever the method, it answers with one fixed media content URI under EXTRA_STREAM as
		 * the scan's result.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * onCreate returns true so the provider is kept; the remaining operations do nothing and
		 * return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void editProfile() throws Exception {
		// Registered under the MediaStore authority, so that the media calls on the camera path
		// reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		signedIn("13900000061");
		CenterActivity centre = launch(CenterActivity.class, null);
		click(centre, R.id.center_activity_iv_user);
		RedactActivity redact = next(centre, RedactActivity.class);
		// The masked phone (first three digits, four asterisks, last four) appearing shows that
		// the profile has arrived from the server.
		waitFor("the profile", () -> text(redact, R.id.redact_activity_tv_tel).equals("139****0061"));
		assertEquals(server.user("13900000061").get("nickName"), text(redact, R.id.redact_activity_et_nick));
		assertEquals("保密", text(redact, R.id.redact_activity_tv_sex));

		// a new avatar from the gallery, then one from the camera, each through the crop
		pickFromGallery(redact);
		// The test writes the crop's output file at ImageUtils.cropImageUri before answering, as
		// the crop screen would.
		byte[] cropped = image(new File(ImageUtils.cropImageUri.getPath()), Color.GREEN);
		// The crop answer carries no data, so the saved avatar matching these bytes shows that the
		// app read the picture from cropImageUri.
		answer(redact, 5003, null);
		toast("设置头像成功");
		assertArrayEquals(cropped, Files.readAllBytes(icon().toPath()));
		// Without this reset, the next toast wait would pass at once on the first upload's
		// identical message.
		ShadowToast.reset();
		click(redact, R.id.redact_activity_iv_user);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_dialog_tv_pz).performClick();
		// The camera's answer carries no data either; the app goes on to the crop, which is
		// answered with a yellow picture so that the second byte check proves the avatar was
		// replaced.
		answer(redact, 5001, null);
		cropped = image(new File(ImageUtils.cropImageUri.getPath()), Color.YELLOW);
		answer(redact, 5003, null);
		toast("设置头像成功");
		assertArrayEquals(cropped, Files.readAllBytes(icon().toPath()));

		click(redact, R.id.redact_activity_relative_sex);
		// The sex choice is a PopupWindow, found through the application's shadow rather than as a
		// dialog.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.redact_tv_girl).performClick();
		assertEquals("女", text(redact, R.id.redact_activity_tv_sex));
		// The label changes at once, but the popup closes later, hence the wait.
		waitFor("the popup to close", () -> !popup.isShowing());

		type(redact, R.id.redact_activity_et_nick, "小明");
		type(redact, R.id.redact_activity_et_qq, "10001");
		type(redact, R.id.redact_activity_et_sign, "稳健理财");
		type(redact, R.id.redact_activity_et_address, "杭州市西湖区");
		click(redact, R.id.redact_activity_bt_save);
		toast("保存成功");
		assertTrue(redact.isFinishing());
		// Saving sends the four typed fields and the chosen sex, and the server's record must hold
		// each one as entered.
		java.util.Map<String, Object> u = server.user("13900000061");
		assertEquals(Arrays.asList("小明", "10001", "稳健理财", "杭州市西湖区", "女"),
				Arrays.asList(u.get("nickName"), u.get("qq"), u.get("signature"), u.get("address"), u.get("gender")));
	}

	@Test
	public void cancelledCropLeavesNoWaitDialog() throws Exception {
		signedIn("13900000062");
		RedactActivity redact = launch(RedactActivity.class, null);
		pickFromGallery(redact);
		IntentForResult crop = shadowOf(redact).getNextStartedActivityForResult();
		assertEquals(5003, crop.requestCode);
		// Cancelling the crop must leave no dialog on screen; getLatestDialog is whichever dialog
		// the app showed last.
		shadowOf(redact).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedAvatarUploadsCloseTheWaitDialog() throws Exception {
		signedIn("13900000063");
		RedactActivity redact = launch(RedactActivity.class, null);
		waitFor("the profile", () -> text(redact, R.id.redact_activity_tv_tel).equals("139****0063"));

		// the server is down while the cropped picture goes up
		pickFromGallery(redact);
		image(new File(ImageUtils.cropImageUri.getPath()), Color.GREEN);
		server.fail(true);
		answer(redact, 5003, null);
		// Taken right after the answer, this is the dialog the upload showed, and it must be
		// closed once the error toast appears.
		Dialog wait = ShadowDialog.getLatestDialog();
		toast("服务器异常,请稍后重试");
		assertFalse(wait.isShowing());

		// the server is back, but the crop screen left an empty picture, which it cannot save
		server.fail(false);
		pickFromGallery(redact);
		File empty = new File(ImageUtils.cropImageUri.getPath());
		// Files.write does not create parent directories; image() creates them itself, but here
		// they are made by hand.
		empty.getParentFile().mkdirs();
		// With a zero-byte picture, the app must report failure, close its dialog and leave the
		// server's icon empty.
		Files.write(empty.toPath(), new byte[0]);
		answer(redact, 5003, null);
		Dialog wait2 = ShadowDialog.getLatestDialog();
		toast("设置头像失败");
		assertFalse(wait2.isShowing());
		assertEquals("", server.user("13900000063").get("icon"));
	}

	@Test
	public void changePassword() throws Exception {
		signedIn("13900000071");
		CenterActivity centre = launch(CenterActivity.class, null);
		click(centre, R.id.center_activity_relative_pwset);
		PWSetActivity set = next(centre, PWSetActivity.class);
		type(set, R.id.pwset_activity_et_oldpw, "123456");
		type(set, R.id.pwset_activity_et_newpw, "654321");
		type(set, R.id.pwset_activity_et_againpw, "654320");
		click(set, R.id.pwset_activity_bt_commit);
		// Read without waiting, because the mismatch is caught on the device before any request.
		assertEquals("两次密码不一致", lastToast());
		type(set, R.id.pwset_activity_et_oldpw, "000000");
		type(set, R.id.pwset_activity_et_againpw, "654321");
		click(set, R.id.pwset_activity_bt_commit);
		// A wrong old password is refused by the server, so the toast is awaited.
		toast("原密码错误");
		type(set, R.id.pwset_activity_et_oldpw, "123456");
		click(set, R.id.pwset_activity_bt_commit);
		toast("修改成功");
		assertTrue(set.isFinishing());
		assertEquals("654321", server.user("13900000071").get("password"));
	}

	@Test
	public void passwordChangeIsPostedNotPutInTheAddress() throws Exception {
		signedIn("13900000072");
		PWSetActivity set = launch(PWSetActivity.class, null);
		type(set, R.id.pwset_activity_et_oldpw, "123456");
		type(set, R.id.pwset_activity_et_newpw, "654321");
		type(set, R.id.pwset_activity_et_againpw, "654321");
		click(set, R.id.pwset_activity_bt_commit);
		toast("修改成功");
		assertEquals("654321", server.user("13900000072").get("password"));
		// Each changPWD request must be a POST with nothing after the path.
		posted("changPWD");
	}

	@Test
	public void sendFeedback() throws Exception {
		signedIn("13900000081");
		CenterActivity centre = launch(CenterActivity.class, null);
		click(centre, R.id.center_activity_relative_feedback);
		FeedBackActivity fb = next(centre, FeedBackActivity.class);
		click(fb, R.id.feedback_activity_bt_commit);
		// An empty opinion is refused on the device, so the toast is read at once.
		assertEquals("请填写您的意见", lastToast());
		type(fb, R.id.feedback_activity_edit_con, "希望增加更多理财产品");
		click(fb, R.id.feedback_activity_bt_commit);
		toast("提交成功");
		assertTrue(fb.isFinishing());
		// The server records each feedback as the text, a '|' and the user's phone.
		assertEquals(Arrays.asList("希望增加更多理财产品|13900000081"), server.user("13900000081").get("feedback"));
	}

	@Test
	public void expiredTokenLeadsToLogin() throws Exception {
		signedIn("13900000091");
		call("gettokenbypwd", "Tel", des("13900000091"), "Pwd", des("123456")); // signed in elsewhere: this token is spent
		CenterActivity centre = launch(CenterActivity.class, null);
		click(centre, R.id.center_activity_iv_user);
		RedactActivity redact = next(centre, RedactActivity.class);
		// With the spent token the profile request is refused, and RedactActivity goes to
		// LoginActivity, finishes and clears the stored token.
		next(redact, LoginActivity.class);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertTrue(redact.isFinishing());
		assertEquals("", pref("token"));

		// The password change takes the same path, and the server must keep the old password.
		signedIn("13900000092");
		call("gettokenbypwd", "Tel", des("13900000092"), "Pwd", des("123456"));
		PWSetActivity set = launch(PWSetActivity.class, null);
		type(set, R.id.pwset_activity_et_oldpw, "123456");
		type(set, R.id.pwset_activity_et_newpw, "654321");
		type(set, R.id.pwset_activity_et_againpw, "654321");
		click(set, R.id.pwset_activity_bt_commit);
		next(set, LoginActivity.class);
		assertTrue(set.isFinishing());
		assertEquals("", pref("token"));
		assertEquals("123456", server.user("13900000092").get("password"));
	}
}
