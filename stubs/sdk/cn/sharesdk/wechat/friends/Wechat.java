// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (not served by Maven Central): the name of that platform for ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
