// Stand-in for a ShareSDK platform class (not served by any registry): only its NAME constant is used.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
