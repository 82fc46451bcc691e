// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by Maven Central): the account data a platform
// keeps after sign-in.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	private final HashMap<String, String> data = new HashMap<String, String>();

	void put(String key, String value) {
		data.put(key, value);
	}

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
