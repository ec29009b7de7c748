/*
 * Runs a four-page image guide. A ViewPager shows the drawables in imgs, and each page change
 * repaints the dots in ll_point and shows bt_go only on the last page. Tapping bt_go opens
 * MainActivity with a fade and finishes this screen. onCreate sets the static isshowbm flag, then
 * builds the pager in initView before initEvent attaches listeners to it. The activity also
 * registers with ActivityManager and reports resume and pause to MobclickAgent.
 */
package com.mibenia.tzapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibenia.tzapp.util.ActivityManager;
import com.mibenia.tzapp.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/*
 * 第一次运行时的引导界面(LoadingActivity打开)：四张引导图，最后一张上的按钮进入主界面
 */
public class GuiDeActivity extends Activity {

	/** 是否显示新手引导遮罩，引导界面运行后为true */
	public static boolean isshowbm = false;
	/** 主界面的引导遮罩是否已显示过(MainActivity读写) */
	public static boolean ismain = false;
	/** 我的界面的引导遮罩是否已显示过(MineFragment2读写) */
	public static boolean ismine = false;

	private Context context = this; // 上下文
	private ViewPager viewPager; // 引导图
	private Button bt_go; // 进入主界面
	private LinearLayout ll_point; // 小圆点
	/**
	 * The order here is the page order, and the array length drives both getCount and the
	 * last-page test for bt_go.
	 */
	private int[] imgs = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		AppUtils.systembar(this, null, null); // 设置顶部通知栏和虚拟键的颜色跟app主题一致
		ActivityManager.getInstance().addActivity(this); // 关联activity
		// 引导界面运行过，主界面和后面的界面显示新手引导遮罩
		isshowbm = true;
		initView();
		initEvent();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		bt_go = (Button) findViewById(R.id.guide_bt);
		ll_point = (LinearLayout) findViewById(R.id.ll);
		// Each page is a fresh ImageView that instantiateItem adds to the container and returns as
		// its key, so isViewFromObject can compare by identity and destroyItem removes that same
		// view.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imgs.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(imgs[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void initEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 小圆点跟随页面，最后一页显示进入按钮
				for (int i = 0; i < ll_point.getChildCount(); i++) {
					// The cast needs every child of ll_point to be an ImageView. Nothing here
					// touches the dots or the button until the first page change, so they keep
					// their layout state until then.
					ImageView point = (ImageView) ll_point.getChildAt(i);
					point.setImageResource(i == position ? R.drawable.icon_point_pre
							: R.drawable.icon_point);
				}
				// With four images, position 3 shows the button and positions 0 to 2 hide it with
				// GONE, so it takes no space.
				bt_go.setVisibility(position == imgs.length - 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		bt_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MainActivity.class);
				AppUtils.JumpActivity(GuiDeActivity.this, intent);
				// Finishing after the jump drops this screen, so Back from MainActivity does not
				// return to the guide.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	}
}
