/*
 * Puts a two-row PullableListView in a PullToRefreshLayout and drives drag gestures through it. A
 * short drag must not refresh, a long downward drag must call onRefresh once, and after
 * refreshFinish a long upward drag must call onLoadMore only. The calls array counts refreshes in
 * slot 0 and load-mores in slot 1.
 */
package com.mibenia.tzapp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.mibenia.tzapp.AppTestBase;
import android.os.Looper;
import android.widget.ArrayAdapter;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PullToRefreshLayoutTest {

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshLayout layout = new PullToRefreshLayout(a);
		PullableListView list = new PullableListView(a);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		layout.addView(list);
		a.setContentView(layout);
		// Runs the pending main-looper work so the views are laid out before any drag.
		shadowOf(Looper.getMainLooper()).idle();
		final int[] calls = new int[2];
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout l) { calls[0]++; }
			public void onLoadMore(PullToRefreshLayout l) { calls[1]++; }
		});

		AppTestBase.drag(layout, 100, 110, 120); // too short
		// Lets delayed main-looper work run, so a refresh that would fire late still shows in the
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, calls[0]);

		AppTestBase.drag(layout, 100, 200, 300, 400, 500);
		assertEquals(1, calls[0]);
		// Finishes the refresh and waits, so the next drag starts from a settled layout.
		layout.refreshFinish(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		AppTestBase.drag(layout, 500, 400, 300, 200, 100);
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
	}
}
