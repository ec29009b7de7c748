/*
 * Builds a first-use overlay from items registered with addHighLight by view id. show() attaches
 * at once, or waits on a global layout listener until the anchor and every target have a non-zero
 * size. attach() adds a MaskView over the anchor that darkens it, cuts a rounded hole over each
 * target, and places each tip layout by the margins its OnPosCallback fills in. A tap on the mask
 * runs the click callback or, without one, remove().
 */
package com.mibenia.tzapp.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 新手引导遮罩：变暗整个anchor，挖空高亮的view，并按位置放上提示布局。
 * show()可以在布局完成前调用，会等到anchor和高亮view都测量完成后再显示。
 */
public class HighLight {

	/**
	 * This must be an Activity when no anchor is set, since show casts it to find the content
	 * view.
	 */
	private Context context;
	private ViewGroup anchor;
	private List<Item> items = new ArrayList<Item>();
	private OnClickCallback clickCallback;
	private MaskView maskView;
	/**
	 * Non-null exactly while a layout listener is registered; show checks it to avoid adding a
	 * second listener, and remove uses it to unregister.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener waiting;
	private boolean removed;

	public HighLight(Context context) {
		this.context = context;
	}

	public HighLight anchor(View anchor) {
		// The anchor must be a ViewGroup, because the mask is added to it as a child.
		this.anchor = (ViewGroup) anchor;
		return this;
	}

	public HighLight addHighLight(int viewId, int tipLayoutId, OnPosCallback onPosCallback) {
		items.add(new Item(viewId, tipLayoutId, onPosCallback));
		return this;
	}

	public HighLight setClickCallback(OnClickCallback clickCallback) {
		this.clickCallback = clickCallback;
		return this;
	}

	public void show() {
		// Calling show again while shown or still waiting does nothing. remove resets both fields,
		// so the guide can be shown again.
		if (maskView != null || waiting != null) {
			return;
		}
		removed = false;
		if (anchor == null) {
			anchor = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		}
		if (ready()) {
			attach();
			return;
		}
		waiting = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (waiting != null && ready()) {
					// The listener is unregistered before attach because adding the mask triggers
					// another layout pass. ready() would then still be true and add a second mask.
					anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					waiting = null;
					attach();
				}
			}
		};
		anchor.getViewTreeObserver().addOnGlobalLayoutListener(waiting);
	}

	public void remove() {
		removed = true;
		if (waiting != null) {
			anchor.getViewTreeObserver().removeGlobalOnLayoutListener(waiting);
			waiting = null;
		}
		if (maskView != null) {
			ViewGroup parent = (ViewGroup) maskView.getParent();
			if (parent != null) {
				parent.removeView(maskView);
			}
			maskView = null;
		}
	}

	private View findTarget(int id) {
		View v = null;
		if (context instanceof Activity) {
			v = ((Activity) context).findViewById(id);
		}
		// Searching the whole activity first lets targets outside the anchor be found; the anchor
		// itself is searched only when that fails.
		return v != null ? v : anchor.findViewById(id);
	}

	/** anchor和所有高亮view都已布局 */
	private boolean ready() {
		if (anchor.getWidth() == 0 || anchor.getHeight() == 0) {
			return false;
		}
		for (Item item : items) {
			View target = findTarget(item.viewId);
			// A missing or zero-sized target keeps the overlay waiting, with the listener
			// registered, until it is laid out or remove is called.
			if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
				return false;
			}
		}
		return true;
	}

	private void attach() {
		if (removed) {
			return;
		}
		maskView = new MaskView(context);
		int[] anchorLoc = new int[2];
		anchor.getLocationInWindow(anchorLoc);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Item item : items) {
			View target = findTarget(item.viewId);
			int[] loc = new int[2];
			target.getLocationInWindow(loc);
			// Window coordinates minus the anchor's give a rect relative to the anchor. An anchor
			// at (0,72) and a 100x50 target at (40,200) give (40,128)-(140,178).
			RectF rect = new RectF(loc[0] - anchorLoc[0], loc[1] - anchorLoc[1],
					loc[0] - anchorLoc[0] + target.getWidth(), loc[1] - anchorLoc[1] + target.getHeight());
			maskView.holes.add(rect);
			MarginInfo info = new MarginInfo();
			if (item.onPosCallback != null) {
				// The callback gets the gaps from the target's right and bottom edges to the
				// anchor's. A 1080x1800 anchor with the rect above gives 940 and 1622.
				item.onPosCallback.getPos(anchor.getWidth() - rect.right, anchor.getHeight() - rect.bottom, rect, info);
			}
			View tip = inflater.inflate(item.tipLayoutId, maskView, false);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = (int) info.leftMargin;
			lp.topMargin = (int) info.topMargin;
			lp.rightMargin = (int) info.rightMargin;
			lp.bottomMargin = (int) info.bottomMargin;
			// A non-zero right or bottom margin pins the tip to that side; otherwise it aligns
			// left and top, so all-zero margins put the tip in the top-left corner.
			lp.gravity = (info.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
					| (info.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
			maskView.addView(tip, lp);
		}
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click callback replaces the default dismissal, so it has to call remove itself
				// to take the mask away.
				if (clickCallback != null) {
					clickCallback.onClick();
				} else {
					remove();
				}
			}
		});
		anchor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 半透明遮罩，高亮区域挖空 */
	private static class MaskView extends FrameLayout {
		final List<RectF> holes = new ArrayList<RectF>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		MaskView(Context context) {
			super(context);
			// FrameLayout skips onDraw by default, so without this the dimming and the holes would
			// never be painted.
			setWillNotDraw(false);
			setClickable(true);
			paint.setColor(Color.parseColor("#B3000000"));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			path.reset();
			// With even-odd filling, points inside the full rect and one hole are covered twice
			// and left unpainted. Where two holes overlap, the area is covered three times and is
			// darkened again.
			path.setFillType(Path.FillType.EVEN_ODD);
			path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			for (RectF r : holes) {
				path.addRoundRect(r, 6, 6, Path.Direction.CW);
			}
			canvas.drawPath(path, paint);
		}
	}

	private static class Item {
		int viewId;
		int tipLayoutId;
		OnPosCallback onPosCallback;

		Item(int viewId, int tipLayoutId, OnPosCallback onPosCallback) {
			this.viewId = viewId;
			this.tipLayoutId = tipLayoutId;
			this.onPosCallback = onPosCallback;
		}
	}

	/** 提示布局在anchor内的边距；设了rightMargin则靠右，设了bottomMargin则靠下 */
	public static class MarginInfo {
		public float topMargin;
		public float leftMargin;
		public float rightMargin;
		public float bottomMargin;
	}

	public interface OnPosCallback {
		/** rightMargin/bottomMargin: 高亮view右/下边到anchor右/下边的距离；rectF: 高亮view在anchor内的位置 */
		void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
	}

	public interface OnClickCallback {
		void onClick();
	}
}
