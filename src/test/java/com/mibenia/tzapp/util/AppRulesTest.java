/*
 * Robolectric tests that fix the app's rules from the outside: the mobile and ID card validators,
 * the DES wire format and MD5 hex of the sign helpers, the cache size text of DataCleanManager,
 * and the counting animation of LLTextView. The tests share no state, and cacheSizeFormatting
 * empties the cache before it measures anything.
 */
package com.mibenia.tzapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppRulesTest {

	@Test
	public void phoneAndIdCardChecks() {
		assertTrue(AppUtils.isMobile("13800138000"));
		assertTrue(AppUtils.isMobile("19912345678"));
		// The cases pin both sides of the phone rule: a valid prefix with 11 digits passes, a
		// number whose second digit is 2 fails, and 10 or 12 digits fail even with a valid prefix.
		assertFalse(AppUtils.isMobile("12800138000"));
		assertFalse(AppUtils.isMobile("1380013800"));
		assertFalse(AppUtils.isMobile("138001380001"));
		assertFalse(AppUtils.isMobile(null));

		// An 18-digit number with an X check digit passes in either letter case, and so does a
		// 15-digit number; the next two cases fail, one by its last digit alone and one by having
		// 16 digits.
		assertTrue(AppUtils.isIdCard("11010519491231002X"));
		assertTrue(AppUtils.isIdCard("11010519491231002x"));
		assertTrue(AppUtils.isIdCard("440304199001011233"));
		assertTrue(AppUtils.isIdCard("110105491231002"));
		assertFalse(AppUtils.isIdCard("440304199001011234")); // wrong check digit
		assertFalse(AppUtils.isIdCard("4403041990010112"));
		assertFalse(AppUtils.isIdCard(null));
	}

	@Test
	public void desOutputDecryptsWithKeyAndMd5IsHex() throws Exception {
		String enc = DesUtil.DesEncrypt("13800138000", DesUtil.DesKey);
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The ciphertext is decrypted with a standard DES/ECB/PKCS5Padding cipher keyed by the
		// UTF-8 bytes of the same key, so the helper must emit Base64 of exactly that output; the
		// basic decoder also throws on line breaks, so none may appear in it.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DesUtil.DesKey.getBytes("UTF-8"), "DES"));
		assertEquals("13800138000", new String(c.doFinal(Base64.getDecoder().decode(enc)), "UTF-8"));

		// Pins toMd5 of the pattern "0124" with an empty second argument to a fixed 32-digit
		// lowercase hex string.
		assertEquals("a4bab3ce420ea5342f99b468206738eb", new SignPwUtils().toMd5("0124", ""));
	}

	@Test
	public void cacheSizeFormatting() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DataCleanManager.clearAllCache(ctx);
		assertEquals("0.0Byte", DataCleanManager.getTotalCacheSize(ctx));
		write(new File(ctx.getCacheDir(), "a.bin"), 512);
		// Sizes are summed across subfolders: 512 bytes give "512.0Byte", 512 + 1024 = 1536 bytes
		// give 1.5 KB shown as "1.50KB", and 3 MiB more gives 3147264 bytes, about 3.0015 MB,
		// shown as "3.00MB".
		assertEquals("512.0Byte", DataCleanManager.getTotalCacheSize(ctx));
		write(new File(ctx.getCacheDir(), "d/b.bin"), 1024);
		assertEquals("1.50KB", DataCleanManager.getTotalCacheSize(ctx));
		write(new File(ctx.getCacheDir(), "d/c.bin"), 3 << 20);
		assertEquals("3.00MB", DataCleanManager.getTotalCacheSize(ctx));
		DataCleanManager.clearAllCache(ctx);
		assertEquals("0.0Byte", DataCleanManager.getTotalCacheSize(ctx));
	}

	@Test
	public void rateCountsUpToItsNumberAndStaysThere() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LLTextView rate = new LLTextView(a, null);
		rate.setNumber(12.3f);
		final List<String> shown = new ArrayList<String>();
		// Records the text of each drawText call instead of pixels, so the test reads what every
		// frame showed.
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				shown.add(text);
			}
		};
		for (int i = 0; i < 100; i++) {
			rate.draw(canvas); // each frame the view asks for while it counts, and later redraws
		}
		// The count must start at zero, reach the target at a later frame, and never change after
		// it; 100 frames must be enough to get there.
		assertEquals("0.0%", shown.get(0));
		int first = shown.indexOf("12.3%");
		assertTrue(first > 0);
		for (String t : shown.subList(first, shown.size())) {
			assertEquals("12.3%", t);
		}
	}

	/**
	 * Creates parent folders so paths such as "d/b.bin" work, and writes n zero bytes, replacing
	 * any earlier file.
	 */
	static void write(File f, int n) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[n]);
		}
	}
}
