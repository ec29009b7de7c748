/*
 * Draws a grey full ring and, over it, a blue arc that starts at the top and runs clockwise, with
 * a sweep of progress out of max. setProgress always animates from 0 to the new value, redrawing
 * on each animation frame.
 */
package com.mibenia.tzapp.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆环进度条，setProgress(进度, 动画时长)
 */
public class CircleProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private float progress;
	private ValueAnimator animator;

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/** 从0动画到progress，时长duration毫秒 */
	public void setProgress(int progress, int duration) {
		// The animation restarts at 0 even if a value is already shown. An earlier animator is
		// cancelled first, so two animators cannot alternate updates.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, progress);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				CircleProgressBar.this.progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		float size = Math.min(getWidth(), getHeight());
		if (size <= stroke) {
			return;
		}
		// The oval is inset by half the 4dp stroke so the ring stays inside the view.
		float left = (getWidth() - size) / 2f + stroke / 2f;
		float top = (getHeight() - size) / 2f + stroke / 2f;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0 && progress > 0) {
			paint.setColor(Color.parseColor("#1C96D4"));
			// With max 100 and progress 25, the sweep is 90 degrees, from 12 o'clock to 3 o'clock.
			// Progress above max is capped at a full circle, and a max of 0 or less skips the arc
			// and its division.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}
}
