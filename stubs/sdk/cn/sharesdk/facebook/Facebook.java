// Stand-in for ShareSDK's cn.sharesdk.facebook.Facebook (not served by Maven Central): the name of that platform for ShareSDK.getPlatform.
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
