// Stand-in for a ShareSDK platform class (not served by any registry): only its NAME constant is used.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
