// Stand-in for a ShareSDK platform class (not served by any registry): only its NAME constant is used.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
