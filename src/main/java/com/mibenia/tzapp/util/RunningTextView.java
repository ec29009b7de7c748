/*
 * Counts a number up from 0.00 to a target over one second with a ValueAnimator, showing each
 * frame at two decimals rounded half-up. Calling playNumber again cancels the animation still
 * running.
 */
package com.mibenia.tzapp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字从0滚动到目标值的TextView(保留两位小数)
 */
public class RunningTextView extends TextView {

	private ValueAnimator animator;

	public RunningTextView(Context context) {
		super(context);
	}

	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RunningTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void playNumber(final double number) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				// The last frame shows the target itself, not number * f.
				setText(format(f >= 1f ? number : number * f));
			}
		});
		// 0.00 is shown at once, before the first animation frame arrives.
		setText(format(0));
		animator.start();
	}

	private static String format(double value) {
		// BigDecimal.valueOf starts from the double's decimal text. So 2.675 rounds to 2.68, not
		// to the 2.67 of its binary value.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
