// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by Maven Central). No platform client (WeChat,
// Weibo, Facebook, Line) is reachable from the stand-in, so showUser answers onError on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException(name + " client is not available"));
			}
		});
	}
}
