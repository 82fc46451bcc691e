// Stand-in for MobTech's com.mob.MobSDK (not served by Maven Central): keeps the app key the ShareSDK stand-in runs under.
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;
	private static String appKey;

	public static void init(Context ctx, String key, String secret) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		appKey = key;
	}
}
