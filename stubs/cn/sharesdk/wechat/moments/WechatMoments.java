// Stand-in for a ShareSDK platform class (not served by any registry): only its NAME constant is used.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
