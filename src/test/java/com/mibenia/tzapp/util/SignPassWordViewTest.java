/*
 * Feeds synthetic touches to the pattern view and checks that the listener receives the indices of
 * the points crossed, as a string.
 */
package com.mibenia.tzapp.util;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SignPassWordViewTest {

	/**
	 * Reads xy as x,y pairs spaced 10 ms apart that share one down time. The first pair is DOWN,
	 * the last is UP and the rest are MOVE. Six pairs give DOWN, four MOVEs and UP, while a single
	 * pair sends only DOWN.
	 */
	static void draw(SignPassWordView v, float... xy) {
		long t = SystemClock.uptimeMillis();
		int n = xy.length / 2;
		for (int i = 0; i < n; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xy[2 * i], xy[2 * i + 1], 0));
		}
	}

	@Test
	public void drawnPatternReachesListenerAsPointIndices() {
		SignPassWordView v = new SignPassWordView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 300, 300); // point centres at 50/150/250
		final String[] got = new String[1];
		v.setOnCompleteListener(p -> got[0] = p);

		// Points are numbered row by row, so (50,50), (150,50), (250,50) and (250,150) give 0, 1,
		// 2 and 5. (100,50) lies between centres and adds nothing, and the repeated last pair is
		// the UP.
		draw(v, 50, 50, 100, 50, 150, 50, 250, 50, 250, 150, 250, 150);
		assertEquals("0125", got[0]);

		v.markError(450);
		// Drawn straight after markError(450), this path must still be reported: (50,250),
		// (150,250) and (150,150) give 6, 7 and 4.
		draw(v, 50, 250, 150, 250, 150, 150, 150, 150);
		assertEquals("674", got[0]);
	}
}
