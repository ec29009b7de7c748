/*
 * Measures and clears the app's internal cache folder and, when external storage is mounted, its
 * external cache folder. Size is summed recursively over files and formatted in steps of 1024;
 * clearing deletes each folder's contents but keeps the folders themselves.
 */
package com.mibenia.tzapp.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import android.content.Context;
import android.os.Environment;

/**
 * 缓存大小与清理(内部缓存和外部缓存目录)
 */
public class DataCleanManager {

	/** 缓存大小，如 "0.0Byte"、"512.0Byte"、"1.50KB"、"2.35MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				AppUtils.deleteDir(child);
			}
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 1536 bytes gives kb 1.5, so the result is "1.50KB"; below 1024 bytes the raw double is
	 * printed, so 1000 bytes gives "1000.0Byte".
	 */
	private static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			return size + "Byte";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return scale(kb) + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return scale(mb) + "MB";
		}
		double tb = gb / 1024;
		if (tb < 1) {
			return scale(gb) + "GB";
		}
		return scale(tb) + "TB";
	}

	private static String scale(double value) {
		// BigDecimal.valueOf rounds the decimal text of the double, so 1.005 becomes "1.01", and
		// toPlainString avoids exponent notation.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
