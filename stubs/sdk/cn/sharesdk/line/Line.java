// Stand-in for ShareSDK's cn.sharesdk.line.Line (not served by Maven Central): the name of that platform for ShareSDK.getPlatform.
package cn.sharesdk.line;

public class Line {
	public static final String NAME = "Line";
}
