/*
 * Draws a 3x3 pattern-lock grid and records, in order, the dots a finger touches. onSizeChanged
 * centres a square grid in the view and works out each dot's centre and radius. onTouchEvent
 * gathers dots through hit(), and on lift joins their indices into a string such as "0124" for the
 * OnCompleteListener. The caller then uses markError or clearPassword to show the pattern in red
 * and/or clear it after a delay. A new touch clears it at once.
 */
package com.mibenia.tzapp.util;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码：3x3的点(编号0-8，从左到右、从上到下)，手指连过的点依次组成密码，如"0124"
 */
public class SignPassWordView extends View {

	private static final int COLOR_NORMAL = Color.parseColor("#C7C2C1");
	private static final int COLOR_SELECTED = Color.parseColor("#1C96D4");
	private static final int COLOR_ERROR = Color.parseColor("#E84C3D");

	/**
	 * Centre of dot i, where i = row * 3 + column.
	 */
	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;
	/**
	 * Chosen dots in touch order; each dot appears at most once.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private float touchX, touchY;
	/**
	 * True only between a down and the up that ends it; moves outside that span are ignored.
	 */
	private boolean drawing;
	/**
	 * Switches the line and ring colour to COLOR_ERROR until reset.
	 */
	private boolean error;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener onCompleteListener;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public SignPassWordView(Context context) {
		super(context);
	}

	public SignPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SignPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/** delay毫秒后清除图案 */
	public void clearPassword(long delay) {
		// Any pending clear is replaced, so only the latest delay counts.
		removeCallbacks(clearTask);
		postDelayed(clearTask, delay);
	}

	/** 图案显示为错误状态，delay毫秒后清除 */
	public void markError(long delay) {
		error = true;
		invalidate();
		clearPassword(delay);
	}

	private void reset() {
		removeCallbacks(clearTask);
		selected.clear();
		error = false;
		drawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 900x600 view gives cell 200, left 150 and top 0. Dot 4, the centre dot, lands
		// at (450, 300) with radius 60.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2f;
		float top = (h - cell * 3) / 2f;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3) + cell / 2f;
			pointY[i] = top + cell * (i / 3) + cell / 2f;
		}
		radius = cell * 0.3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch clears the previous pattern, its error colour and any pending clear.
			reset();
			drawing = true;
			hit();
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				hit();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				hit();
				drawing = false;
				// A lift that touched no dot is not reported.
				if (!selected.isEmpty() && onCompleteListener != null) {
					StringBuilder sb = new StringBuilder();
					for (int i : selected) {
						sb.append(i);
					}
					onCompleteListener.onComplete(sb.toString());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		invalidate();
		return true;
	}

	/** 手指碰到的点加入密码 */
	private void hit() {
		for (int i = 0; i < 9; i++) {
			// The hit area is 1.2 times the radius, so 72 px when the radius is 60. Only the
			// sampled event positions are tested.
			if (!selected.contains(i) && Math.hypot(touchX - pointX[i], touchY - pointY[i]) <= radius * 1.2f) {
				selected.add(i);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineColor = error ? COLOR_ERROR : COLOR_SELECTED;
		// Lines are a sixth of the radius wide; rings are a tenth wide, and the centre fill has a
		// third of the radius.
		paint.setStrokeWidth(radius / 6f);
		paint.setColor(lineColor);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
		}
		if (drawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			// While drawing, a line also follows the finger from the last chosen dot.
			canvas.drawLine(pointX[last], pointY[last], touchX, touchY, paint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(radius / 10f);
			paint.setColor(on ? lineColor : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], radius / 3f, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
	}

	public interface OnCompleteListener {
		/**
		 * password holds the dot indices as digits, in touch order.
		 */
		void onComplete(String password);
	}
}
