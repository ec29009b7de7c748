/*
 * Shrinks and fades ViewPager pages with their distance from the centre, from full size and
 * opacity at position 0 to the minimums at 1 and beyond.
 */
package com.mibenia.tzapp.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧的卡片缩小、变淡
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.6f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setScaleX(MIN_SCALE);
			page.setScaleY(MIN_SCALE);
			page.setAlpha(MIN_ALPHA);
		} else {
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
			page.setScaleX(scale);
			page.setScaleY(scale);
			// Alpha tracks scale: at position 0.5, scale is 0.925 and alpha 0.6 + 0.5 × 0.4 = 0.8.
			page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
