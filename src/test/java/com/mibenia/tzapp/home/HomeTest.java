/*
 * Checks the Home tab of MainActivity in Robolectric against the test server, and the guide
 * overlays that start from it. The tests open the app from LoadingActivity or straight into
 * MainActivity. They read the shown views and check the Intents each tap starts. Some hold or
 * release the server's answers to control when those answers reach the main thread. A static
 * depth-first search finds views that the tests have no reference to, such as the guide mask
 * overlay. The @Before method clears the static flags that these screens read, so each test starts
 * from the same state.
 */
package com.mibenia.tzapp.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mibenia.tzapp.*;
import com.mibenia.tzapp.entity.HomeItemEntity;
import com.mibenia.tzapp.mine.*;
import com.mibenia.tzapp.money.*;
import com.mibenia.tzapp.util.HttpUtil;
import com.mibenia.tzapp.util.ViewPagerUtil1;

public class HomeTest extends AppTestBase {

	/**
	 * Static fields keep their values from one test to the next in the same JVM. Without this
	 * reset, a test that sets isshowbm to true would bring the guide masks into the tests after
	 * it.
	 */
	@Before
	public void flags() {
		GuiDeActivity.isshowbm = false;
		GuiDeActivity.ismain = false;
		GuiDeActivity.ismine = false;
		MainActivity.isverify = false;
		HomeFragment.issign = false;
	}

	/**
	 * Searches the tree depth-first, testing each parent before its children, and returns the
	 * first view that matches. It returns null when nothing in the tree matches.
	 */
	static View find(View root, Predicate<View> p) {
		if (p.test(root)) {
			return root;
		}
		// Only a ViewGroup has children, so a leaf view that fails the test ends its branch here.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), p);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Looks in the whole window, so it finds the overlay wherever it was added. The overlay is
	 * matched by the end of its class name, because no reference to that view is kept.
	 */
	static View mask(Activity a) {
		return find(a.getWindow().getDecorView(), v -> v.getClass().getName().endsWith("HighLight$MaskView"));
	}

	@Test
	public void homeShowsBannersNoticeAndBestLoans() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With the flag at 1, LoadingActivity goes on to MainActivity, which is what next waits
		// for.
		app.getSharedPreferences("onetime", 0).edit().putInt("onetime", 1).commit(); // not the first run
		MainActivity main = next(launch(LoadingActivity.class, null), MainActivity.class);
		// The notice shown must equal the gonggao field of the same endpoint's data, asked for
		// here by the test itself.
		assertEquals(call("GethomePageforLicai").getJSONObject("data").getString("gonggao"), text(main, R.id.home_fragment_tv_tzmsg));

		View bannerView = main.findViewById(R.id.home_fragment_viewpager);
		assertEquals(View.VISIBLE, bannerView.getVisibility());
		ViewPager banners = (ViewPager) bannerView.findViewById(R.id.viewpager);
		// The adapter has two more pages than the three banners.
		assertEquals(3 + 2, banners.getAdapter().getCount());
		// The pager is set without animation, so that the page at child 0 is the one tapped.
		// Position 1 opens the web banner, with its title and a URL on the test server's port.
		// Position 2 opens the about screen.
		banners.setCurrentItem(1, false);
		banners.getChildAt(0).performClick();
		Intent web = next(main, ImgWebActivity.class).getIntent();
		assertEquals("新手专享", web.getStringExtra("title"));
		assertEquals("http://127.0.0.1:" + server.port() + "/web/1.html", web.getStringExtra("url"));
		banners.setCurrentItem(2, false);
		banners.getChildAt(0).performClick();
		next(main, AboutusActivity.class);

		ViewPagerUtil1 cards = (ViewPagerUtil1) main.findViewById(R.id.home_fragment_viewpager1);
		// The cards come from a later request, so the test waits until a buy button is in the
		// pager before it checks the height.
		waitFor("the best loans", () -> find(cards, v -> v.getId() == R.id.home_item_bt_tz) != null);
		assertTrue(cards.getHeight() > 0);
		// The view with this id is GONE once the best loans are shown.
		assertEquals(View.GONE, main.findViewById(R.id.home_fragment_linear_bj).getVisibility());
		// Looks for the card by its title prefix, so the check does not depend on which card comes
		// first in the pager.
		View card = find(cards, v -> v.getId() == R.id.home_item_linear && text(v, R.id.home_item_tv_title).startsWith("张*"));
		assertEquals("张* 资金周转：20000元", text(card, R.id.home_item_tv_title));
		assertEquals("10.00%", text(card, R.id.home_item_tv_ll));
		assertEquals("立即投资", text(card, R.id.home_item_bt_tz));
		card.findViewById(R.id.home_item_bt_tz).performClick();
		// The buy button starts TBMsgActivity1 with the loan's pid as a String extra.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TBMsgActivity1.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("pid"));

		// the rate text has two decimals also where lilv*100 is not exact in binary
		HomeItemEntity e = new HomeItemEntity();
		// This entity is built by hand and its view is made through GetView, with no server call.
		// An ll value of 0.07 times 100 is 7.000000000000001 as a double, and the rate text must
		// still read 7.00%.
		e.setLl("0.07"); e.setPid("9"); e.setQx("3"); e.setNum("1"); e.setLevel("4"); e.setMoney("100.00"); e.setName("王五"); e.setYuany("周转");
		assertEquals("7.00%", text(cards.GetView(e, main), R.id.home_item_tv_ll));
	}

	@Test
	public void homeLeftWithItsBestLoansAnswerOnItsWayDoesNotCrash() throws Exception {
		// While the server holds its answers, the launch's requests stay open.
		server.hold(true);
		MainActivity main = launch(MainActivity.class, null);
		// every answer reaches the main thread's queue, and the Home tab is gone before it is handled
		server.hold(false);
		// The loop polls the HTTP client's pool every 20 ms, for at most 500 rounds or about 10 s,
		// until no request is active. At that point the answers are queued on the main thread and
		// have not yet been handled.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtil.client.getThreadPool();
		for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(20);
		}
		// The switch to the Mine tab is made to run at once, and only then is the looper idled.
		// This way the queued answers are handled after the Home tab is gone. The test passes if
		// MineFragment2 is in place and nothing threw.
		main.findViewById(R.id.main_activity_linear_me).performClick();
		main.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.invest_activity_linear) instanceof MineFragment2);
	}

	@Test
	public void homeLeftWhileTheTappedBannersAreOnTheirWayDoesNotCrash() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		// Runs the launch's own requests to the end first, so that the one held next comes only
		// from the tap.
		endRequests();
		server.hold(true);
		main.findViewById(R.id.home_fragment_iv_nonet).performClick(); // no cached banners: the fallback image fetches them
		// The request has to reach the server before the tab switch, or the switch would come
		// before any request was on its way.
		waitFor("the banner request", () -> server.requests().contains("GET /api/p2p/GethomePageforLicai"));
		main.findViewById(R.id.main_activity_linear_me).performClick();
		main.getFragmentManager().executePendingTransactions();
		// The banner answer is released only after the Home tab has left.
		server.hold(false);
		endRequests();
		// The looper is idled only after endRequests, so the banner callback runs against a
		// fragment that has already gone.
		ShadowLooper.idleMainLooper();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.invest_activity_linear) instanceof MineFragment2);
	}

	@Test
	public void homeWithoutCacheOrWithStaleTokenRecovers() {
		Context app = RuntimeEnvironment.getApplication();
		// A token the server does not know. The app must log out by itself.
		app.getSharedPreferences("token", 0).edit().putString("token", "stale").commit();
		MainActivity stale = launch(MainActivity.class, null);
		Intent[] login = new Intent[1];
		// The test waits for the Intent, because it is started only when the server's answer
		// arrives. The single-element array lets the lambda keep that Intent.
		waitFor("the login", () -> (login[0] = shadowOf(stale).getNextStartedActivity()) != null);
		assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// After the token is refused, the stored token is emptied.
		assertEquals("", app.getSharedPreferences("token", 0).getString("token", ""));

		// No banners are cached in this run, so the default notice and the no-network image are
		// shown in place of the pager.
		MainActivity main = launch(MainActivity.class, null);
		assertEquals("暂无公告", text(main, R.id.home_fragment_tv_tzmsg));
		View nonet = main.findViewById(R.id.home_fragment_iv_nonet);
		assertEquals(View.VISIBLE, nonet.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.home_fragment_viewpager).getVisibility());
		nonet.performClick();
		// The image is disabled while its request runs, and enabled again once the banners have
		// come.
		assertFalse(nonet.isEnabled());
		waitFor("the banners", () -> main.findViewById(R.id.home_fragment_viewpager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, nonet.getVisibility());
		assertTrue(nonet.isEnabled());
		// The banners fetched this way are written to the imglist preferences.
		assertFalse(app.getSharedPreferences("imglist", 0).getString("imglist", "").isEmpty());
	}

	@Test
	public void guideMasksLeadFromMineToTheProductsAndBack() {
		// Only this test turns the guide on. The @Before method turns it off again for the other
		// tests.
		GuiDeActivity.isshowbm = true;
		MainActivity main = launch(MainActivity.class, null);
		waitFor("the main mask", () -> mask(main) != null);
		View first = mask(main);
		// The first mask sits in MainActivity's own container for the guide.
		assertEquals(main.findViewById(R.id.main_activity_mb), first.getParent());
		first.performClick();
		// The next mask must be a different view, and it must appear once the Mine tab
		// (MineFragment2) is in place. Checking only for a mask would pass at once on the first
		// one.
		waitFor("the mine mask", () -> mask(main) != null && mask(main) != first
				&& main.getFragmentManager().findFragmentById(R.id.invest_activity_linear) instanceof MineFragment2);
		mask(main).performClick();
		MBTYActivity ty = next(main, MBTYActivity.class);
		waitFor("the coupon mask", () -> mask(ty) != null);
		mask(ty).performClick();
		MBNewActivity nw = next(ty, MBNewActivity.class);
		// Each guide screen finishes as it starts the next, so the back stack does not fill up
		// with guide screens.
		assertTrue(ty.isFinishing());
		waitFor("the new-user mask", () -> mask(nw) != null);
		mask(nw).performClick();
		MBTYNYActivity tyny = next(nw, MBTYNYActivity.class);
		assertTrue(nw.isFinishing());
		waitFor("the buy mask", () -> mask(tyny) != null);
		mask(tyny).performClick();
		MainActivity back = next(tyny, MainActivity.class);
		assertTrue(tyny.isFinishing());
		waitFor("the home tab", () -> back.findViewById(R.id.home_fragment_tv_tzmsg) != null);
		// Back on MainActivity, the Home tab is shown again and no mask is left in its window.
		assertNull(mask(back));
	}
}
