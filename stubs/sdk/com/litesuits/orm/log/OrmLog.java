// Stand-in for LiteOrm's com.litesuits.orm.log.OrmLog (not served by Maven Central): the ORM's log switch.
package com.litesuits.orm.log;

import android.util.Log;

public class OrmLog {
	/** 设置LiteOrm的日志是否输出 */
	public static boolean isPrint = true;

	public static void i(String tag, String msg) {
		if (isPrint) {
			Log.i(tag, msg);
		}
	}
}
