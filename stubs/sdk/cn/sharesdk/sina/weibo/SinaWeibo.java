// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not served by Maven Central): the name of that platform for ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
