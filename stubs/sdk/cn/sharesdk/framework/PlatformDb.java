// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by Maven Central): the account data a platform
// keeps after sign-in (none in the stand-in, since no sign-in succeeds).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	private final HashMap<String, String> data = new HashMap<String, String>();

	public String get(String key) {
		return data.get(key);
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserIcon() {
		return data.get("icon");
	}
}
