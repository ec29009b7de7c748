// Stand-in for the JPush push SDK (not served by any registry): no push service here; alias and tags are
// accepted at once (code 0), and the broadcast actions keep the names MyReceiver listens for.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/**
	 * This is empty here, unlike JPush, which starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
