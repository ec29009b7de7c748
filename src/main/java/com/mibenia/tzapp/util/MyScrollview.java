/*
 * A ScrollView that takes over touch events only for drags that are mostly vertical, so horizontal
 * drags stay with its children. Once a drag step is more horizontal than vertical, the choice
 * holds until the finger lifts.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollview extends ScrollView{

	private GestureDetector mGestureDetector=new GestureDetector(new YScrollDetector());
	View.OnTouchListener mGestureListener;
	/**
	 * Latches false on the first mostly-horizontal step, and is reset only on ACTION_UP.
	 */
	private boolean canScroll=true;
	
	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_UP){  
            canScroll=true;  
        }  
        // Both checks must agree. Because of the short-circuit, the detector sees an event only
        // when the ScrollView would itself intercept it.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev); 
	}
	
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(canScroll){  
                // For example, distanceY 3 and distanceX 5 sets false, and it stays false for the
                // rest of that gesture.
                if(Math.abs(distanceY)>=Math.abs(distanceX)) {  
                    canScroll = true;  
                } else {
                    canScroll = false;  
                }
            }  
            return canScroll;  
		}
	}
	
	
	
}
