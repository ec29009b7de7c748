/*
 * Saves objects as fastjson text under string keys in a private SharedPreferences file, and parses
 * them back into a requested class. setObject uses commit, so the write has finished when it
 * returns.
 */
package com.mibenia.tzapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 以JSON形式把对象存进SharedPreferences
 */
public class SharedPreferencesUtil {

	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void setObject(String key, Object object) {
		sp.edit().putString(key, JSON.toJSONString(object)).commit();
	}

	/** 没有存过时返回null */
	public <T> T getObject(String key, Class<T> clazz) {
		String json = sp.getString(key, null);
		// An empty string is treated the same as a missing key.
		if (json == null || json.length() == 0) {
			return null;
		}
		return JSON.parseObject(json, clazz);
	}
}
