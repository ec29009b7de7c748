// Stand-in for a ShareSDK platform class (not served by any registry): only its NAME constant is used.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
