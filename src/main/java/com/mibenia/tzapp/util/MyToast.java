/*
 * Shows one Toast at a time for a caller-chosen time in milliseconds. Each show cancels the
 * previous toast and any pending hide, picks LENGTH_LONG above 2000 ms, and posts a main-thread
 * cancel after duration ms. Example: show("x", 1500) uses LENGTH_SHORT and hides after 1.5 s.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可指定显示时长(毫秒)的Toast，新的提示会替换旧的
 */
public class MyToast {

	private Context context;
	private Toast toast;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable hide = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	public MyToast(Context context) {
		this.context = context;
	}

	public void show(String text, int duration) {
		cancel();
		toast = Toast.makeText(context, text == null ? "" : text,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		handler.postDelayed(hide, duration);
	}

	public void show(int resId, int duration) {
		show(context.getString(resId), duration);
	}

	public void cancel() {
		handler.removeCallbacks(hide);
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
