/*
 * ScrollView that passes each vertical scroll change to one registered OnScrollistener, as the
 * previous and the new Y offset. Horizontal offsets are not passed on.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滑动位置的ScrollView
 */
public class MyScrollview1 extends ScrollView {

	private OnScrollistener onScrollistener;

	public MyScrollview1(Context context) {
		super(context);
	}

	public MyScrollview1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollview1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollistener(OnScrollistener onScrollistener) {
		this.onScrollistener = onScrollistener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollistener != null) {
			// The arguments go in (old, new) order, the reverse of onScrollChanged, so the
			// listener can use scrollY - oldScrollY as both direction and distance.
			onScrollistener.onScroll(oldt, t);
		}
	}

	public interface OnScrollistener {
		/** oldScrollY: 上一次的滑动位置，scrollY: 当前滑动位置 */
		void onScroll(int oldScrollY, int scrollY);
	}
}
