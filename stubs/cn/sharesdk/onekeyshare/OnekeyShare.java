// Stand-in for ShareSDK's one-key share (not served by any registry): keeps what the app sets and, on show,
// tells the user which platform the share would go to. No social platform is reached.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
	private String platform;
	private String title;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This is ignored here, while ShareSDK sends it with the share; the same holds for the setters
	 * below.
	 */
	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void show(Context context) {
		Toast.makeText(context, "分享到" + platform + ": " + title, Toast.LENGTH_SHORT).show();
	}
}
