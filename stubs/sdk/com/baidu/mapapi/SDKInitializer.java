// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (not served by Maven Central). The app shows no map,
// so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
		// 替身：无地图引擎需要初始化
	}
}
