/*
 * Stateless static helpers: window bar styling with a bottom spacer sized to the navigation bar,
 * and login state read from the "token" preferences file. They also cover logout cleanup with a
 * jump to LoginActivity, a fade-transition activity start, recursive deletion, and format checks
 * for mobile and ID numbers; the 18-digit ID form is verified by its weighted check character.
 */
package com.mibenia.tzapp.util;

import java.io.File;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.mibenia.tzapp.LoginActivity;

/**
 * 公共工具方法
 */
public class AppUtils {

	/**
	 * Eleven digits, starting with 1 and then a digit from 3 to 9: "13812345678" matches,
	 * "12812345678" does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ID18 = Pattern.compile("^\\d{17}[0-9Xx]$");
	/**
	 * The 15-digit form is accepted on its pattern alone, with no check character to verify.
	 */
	private static final Pattern ID15 = Pattern.compile("^\\d{15}$");
	/**
	 * These are the weights for the first 17 digits. The weighted sum mod 11 indexes ID_CHECK to
	 * give the expected last character, so a remainder of 2 expects 'X'.
	 */
	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/** 设置顶部通知栏和虚拟键透明，并把底部占位view设为虚拟键的高度 */
	public static void systembar(Activity activity, View statusView, View navView) {
		// From KitKat the bars turn translucent and content draws under them, so the navView
		// spacer is sized to the navigation bar. On older systems both placeholders are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			if (navView != null) {
				ViewGroup.LayoutParams params = navView.getLayoutParams();
				if (params != null) {
					params.height = getNavigationBarHeight(activity);
					navView.setLayoutParams(params);
				}
			}
		} else {
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
			if (navView != null) {
				navView.setVisibility(View.GONE);
			}
		}
	}

	/** 虚拟键的高度，没有虚拟键时为0 */
	private static int getNavigationBarHeight(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		// getRealMetrics counts the full screen, while getMetrics leaves out the navigation bar,
		// so 1920 real against 1794 usable means a bar is present. getRealMetrics needs API 17,
		// which the KitKat check in systembar already ensures.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
		if (real.heightPixels <= usable.heightPixels) {
			return 0;
		}
		int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 状态栏高度(px) */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 是否已登录：token 非空 */
	public static boolean IsLogin(Context context) {
		String token = context.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
		// A missing key returns the empty default, so a fresh install reads as logged out.
		return token != null && token.length() > 0;
	}

	/** 网络是否可用 */
	public static boolean IsNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 登录失效：清除登录信息，提示并跳转登录页 */
	public static void TokenInvalid(Context context, Activity activity) {
		// commit writes synchronously, so both files are empty before the login screen starts.
		context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("SignPw", Context.MODE_PRIVATE).edit().clear().commit();
		Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
		if (activity != null) {
			JumpActivity(activity, new Intent(activity, LoginActivity.class));
			activity.finish();
		}
	}

	/** 跳转页面(不关闭当前页面) */
	public static void JumpActivity(Activity activity, Intent intent) {
		if (activity == null) {
			return;
		}
		activity.startActivity(intent);
		// The fade replaces the default open animation and only applies when called right after
		// startActivity.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 递归删除文件夹 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		// Children are deleted first, because File.delete fails on a non-empty folder; for a plain
		// file, listFiles returns null and the file is deleted directly. A child that cannot be
		// deleted leaves its parent non-empty, so the returned top-level result is false.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/** 版本名 */
	public static String GetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 11位大陆手机号 */
	public static boolean isMobile(String num) {
		return num != null && MOBILE.matcher(num).matches();
	}

	/** 身份证号：18位(校验位)或15位 */
	public static boolean isIdCard(String id) {
		if (id == null) {
			return false;
		}
		if (ID15.matcher(id).matches()) {
			return true;
		}
		if (!ID18.matcher(id).matches()) {
			return false;
		}
		// ID18 has already ensured the first 17 characters are digits. For example, seventeen 1s
		// give a weighted sum of 100, remainder 1, so that ID must end in '0'.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
		}
		// Uppercasing lets a trailing 'x' match the 'X' in ID_CHECK.
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
	}
}
