// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by Maven Central). No platform client (WeChat,
// Weibo, Facebook, Line) is reachable from the stand-in: the account that signs in is the one given in the system
// property "kone.sharesdk.user" as "id,name,icon URL". showUser keeps it in the platform's db and answers onComplete
// on the main thread; without the property it answers onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	/** action of showUser (sign-in and user info) */
	public static final int ACTION_USER_INFOR = 8;
	/** action of a share */
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean disableSSO;

	Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
		this.disableSSO = disable;
	}

	public void showUser(String account) {
		final PlatformActionListener current = listener;
		if (current == null) {
			return;
		}
		final String given = System.getProperty("kone.sharesdk.user");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] user = given == null ? new String[0] : given.split(",", 3);
				if (user.length < 3) {
					current.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(name + " client is not available"));
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", user[0]);
				res.put("nickname", user[1]);
				res.put("icon", user[2]);
				db.put("userID", user[0]);
				db.put("unionid", user[0]);
				db.put("nickname", user[1]);
				db.put("icon", user[2]);
				current.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
