package com.mibenia.tzapp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start (README): `mvn test -Dtest=AppStart`. Starts the server replacement, launches LoadingActivity as the
 * host does for the launcher icon, follows it to the guide and the main screen, then launches it a second time,
 * printing each screen and writing screenshots under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("[start] first launch");
		// On a first run LoadingActivity leads to the guide; the guide button then leads to the
		// main screen.
		Activity guide = next(shown(launch(LoadingActivity.class, null)), GuiDeActivity.class);
		shown(guide);
		guide.findViewById(R.id.guide_bt).performClick();
		Activity main = shown(next(guide, MainActivity.class));
		waitFor("the home tab's data", () -> false == text(main, R.id.home_fragment_tv_tzmsg).isEmpty());
		screenshot(main, "start-first.png");
		System.out.println("[start] second launch");
		// The second launch skips the guide and goes straight to MainActivity.
		Activity again = shown(next(shown(launch(LoadingActivity.class, null)), MainActivity.class));
		waitFor("the home tab's data", () -> false == text(again, R.id.home_fragment_tv_tzmsg).isEmpty());
		screenshot(again, "start-again.png");
	}

	private static Activity shown(Activity activity) {
		System.out.println("[start] showing " + activity.getClass().getSimpleName());
		return activity;
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		// The condition is true at once, so this runs the main looper once and sleeps 100 ms to
		// let pictures arrive first.
		waitFor("pictures to load", () -> { try { Thread.sleep(100); } catch (InterruptedException e) { } return true; });
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out by now, because a bitmap of width or height 0 cannot be
		// created.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// This writes into target/, which must already exist.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot " + file.getAbsolutePath());
	}
}
