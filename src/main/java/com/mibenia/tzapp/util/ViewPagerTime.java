/*
 * Scroller with a fixed animation time; setDuration stores that time and puts this Scroller into a
 * ViewPager's private mScroller field through reflection. Both startScroll overloads use the
 * stored time in place of the one ViewPager asks for. If the reflection fails, the stack trace is
 * printed and the pager keeps its own scroller, though the time is still stored.
 */
package com.mibenia.tzapp.util;

import java.lang.reflect.Field;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 替换ViewPager的Scroller，控制翻页动画时长
 */
public class ViewPagerTime extends Scroller {

	/**
	 * Milliseconds per page animation; 250 until setDuration is called.
	 */
	private int duration = 250;

	public ViewPagerTime(Context context) {
		super(context, new DecelerateInterpolator());
	}

	public void setDuration(ViewPager viewPager, int duration) {
		this.duration = duration;
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
		super.startScroll(startX, startY, dx, dy, duration);
	}
}
