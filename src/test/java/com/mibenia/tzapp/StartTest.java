/*
 * Robolectric tests of the app's first screens against the server that AppTestBase starts. The
 * first test launches LoadingActivity and follows it through the guide to MainActivity. It fetches
 * the home and best-loan endpoints itself and checks that the home tab shows their values and a
 * banner. It then launches again and expects MainActivity without the guide. The second test
 * clicks each tab and checks the fragment in the container and the label colours.
 */
package com.mibenia.tzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.home.HomeFragment;
import com.mibenia.tzapp.mine.MineFragment2;
import com.mibenia.tzapp.money.MoneyFragment;

public class StartTest extends AppTestBase {

	/**
	 * Both flags are static, so clearing them before each test makes each launch here a first run,
	 * and lets the first test check at its end that the guide path set both.
	 */
	@Before
	public void firstRun() {
		GuiDeActivity.isshowbm = false;
		GuiDeActivity.ismain = false;
	}

	@Test
	public void firstLaunchShowsTheGuideThenTheHomeTabWithTheServersDataAndLaterLaunchesGoStraightToIt() throws Exception {
		Activity guide = next(launch(LoadingActivity.class, null), GuiDeActivity.class);
		click(guide, R.id.guide_bt);
		Activity main = next(guide, MainActivity.class);
		JSONObject home = call("GethomePageforLicai").getJSONObject("data");
		JSONObject best = call("getBestbiao").getJSONArray("data").getJSONObject(0);
		waitFor("the notice and the best loan", () -> text(main, R.id.home_fragment_tv_tzmsg).length() > 0
				&& main.findViewById(R.id.home_item_tv_title) != null);
		assertEquals(home.getString("gonggao"), text(main, R.id.home_fragment_tv_tzmsg));
		String title = text(main, R.id.home_item_tv_title);
		// The title must open with the first character of the loan's realname and a '*', and must
		// contain its yuanyin.
		assertTrue(title, title.startsWith(best.getString("realname").substring(0, 1) + "*")
				&& title.contains(best.getString("yuanyin")));
		waitFor("a banner image from the server", () -> hasBanner(main.findViewById(R.id.home_fragment_viewpager)));
		assertTrue(GuiDeActivity.isshowbm && GuiDeActivity.ismain);

		Activity again = next(launch(LoadingActivity.class, null), MainActivity.class);
		waitFor("the notice", () -> text(again, R.id.home_fragment_tv_tzmsg).length() > 0);
	}

	private static boolean hasBanner(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasBanner(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		// Searches the view tree depth-first; an ImageView counts only once its drawable is at
		// least 300 px wide, so small drawables are not taken for a loaded banner.
		return view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& ((ImageView) view).getDrawable().getIntrinsicWidth() >= 300;
	}

	@Test
	public void theThreeTabsSwitchTheFragmentAndTheTabColours() {
		Activity main = launch(MainActivity.class, null);
		int blue = 0xff1c96d4;
		click(main, R.id.main_activity_linear_lc);
		assertTrue(tab(main) instanceof MoneyFragment);
		assertEquals(blue, ((TextView) main.findViewById(R.id.main_activity_tv_zd)).getCurrentTextColor());
		click(main, R.id.main_activity_linear_me);
		assertTrue(tab(main) instanceof MineFragment2);
		assertEquals(blue, ((TextView) main.findViewById(R.id.main_activity_tv_me)).getCurrentTextColor());
		click(main, R.id.main_activity_linear_sy);
		assertTrue(tab(main) instanceof HomeFragment);
		assertEquals(0xffc7c2c1, ((TextView) main.findViewById(R.id.main_activity_tv_me)).getCurrentTextColor());
	}

	private static Fragment tab(Activity main) {
		// The tab click only queues the fragment swap; running pending transactions first makes
		// findFragmentById return the fragment of the tab just chosen.
		main.getFragmentManager().executePendingTransactions();
		return main.getFragmentManager().findFragmentById(R.id.invest_activity_linear);
	}
}
