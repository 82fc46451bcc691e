/*
 * Delegates to ToolUtil.getNewDayTime, giving a yyyy-MM-dd date string.
 */
package com.lorrimex.android.kone.util;

public class TimeUtil {

    /**
     * 礼品有效期的日期，参数为毫秒
     */
    public static String getGoodsTime(long ms) {
        return ToolUtil.getNewDayTime(ms);
    }
}
