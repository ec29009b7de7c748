/*
 * Draws a percentage with one decimal and animates it from 0 up to a target. Each onDraw draws the
 * current value, moves it a step toward the target and calls invalidate until the target is
 * reached. The size is fixed by the width of seven digits at 23 dp.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class LLTextView extends View {
	
	private Paint paint;
	/**
	 * num is the value shown now, and number is the target set through setNumber. setNumber does
	 * not invalidate, so the next draw picks it up.
	 */
	private float num=0,number;
	private int color;

	public LLTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		color=Color.parseColor("#ff7529");
	}
	
	public float getNumber() {
		return number;
	}

	public void setNumber(float number) {
		this.number = number;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint = new Paint();
		paint.setTextSize(dip2px(getContext(), 23));
		paint.setColor(color);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		drawNumber(canvas); // 执行绘制文字
		
	}
	
	private void drawNumber(Canvas canvas) {
		Rect r=new Rect();
		
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(dip2px(getContext(), 23));
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The height of the "8888888" bounds is used as the text baseline, so the digits sit
		// inside the measured box.
		paint.getTextBounds("8888888", 0, 7, r);
		
		DecimalFormat df = new DecimalFormat("0.0");
		canvas.drawText(df.format(num)+"%", 0, r.height(), paint);
		
		// If the target drops below the shown value, the animation restarts from 0.
		if(num>number){
			num=0;
		}else{
			// The value moves in 0.5 steps while more than 1 away, then in 0.1 steps clamped to
			// the target. For a target of 2.3 it goes 0, 0.5, 1.0, 1.5, then 1.6 up to 2.3.
			if(number-num>1){
				num+=0.5;
			}else if(number==0||num==number){
				return;
			}else {
				num=Math.min(num+0.1f, number);
			}
			// A value above 100 is capped and is not redrawn, which ends the animation.
			if(num>100){
				num=100;
			}else{
				invalidate();
			}
		}
	}

	public void setcolor(int mcolor) {
		color=mcolor;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Rect r=new Rect();
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(dip2px(getContext(), 23));
		paint.setTypeface(Typeface.DEFAULT);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);//抗锯齿
		paint.getTextBounds("8888888", 0, 7, r);
		// The given measure specs are overridden by the text bounds, with 8 px added to the
		// height.
		setMeasuredDimension(r.width(), r.height()+8);
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to nearest; 23 dp at density 1.5 gives 34.5 + 0.5 = 35 px.
			return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	* 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	*/
	public static int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
	}
}
