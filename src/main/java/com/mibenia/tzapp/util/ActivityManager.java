/*
 * Lazily created singleton that keeps weak references to registered activities, so registration
 * alone does not keep them in memory. exit() finishes each one still alive and not finishing, then
 * empties the list.
 */
package com.mibenia.tzapp.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.app.Activity;

/**
 * 保存打开过的activity，exit()时全部关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity a = it.next().get();
			// Each add prunes cleared, finishing and duplicate entries, so adding the same
			// activity twice leaves one reference, at the end of the list.
			if (a == null || a.isFinishing() || a == activity) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/** 关闭所有activity，退出应用 */
	public synchronized void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
