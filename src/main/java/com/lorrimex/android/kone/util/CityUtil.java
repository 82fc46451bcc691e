/*
 * Lazily created singleton that maps a city name to the numeric code stored in the local city
 * database. It compares names with one trailing 市 removed, so a name with or without that suffix
 * matches.
 */
package com.lorrimex.android.kone.util;

import android.text.TextUtils;

import com.lorrimex.android.kone.common.KoneApplication;
import com.lorrimex.android.kone.dao.kspace.BaseCityDao;
import com.lorrimex.android.kone.model.kspace.CityEntity;

import java.util.List;

/**
 * 城市名查城市代码（city.db 的 CitySort）
 */
public class CityUtil {
    private static CityUtil instance;

    public static synchronized CityUtil getInstance() {
        if (instance == null) {
            instance = new CityUtil();
        }
        return instance;
    }

    /**
     * 找不到返回-1；"成都"和"成都市"视为同一城市
     */
    public int Getcitycode(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return -1;
        }
        String name = trimShi(cityName);
        try {
            // Loads every city row on each call and scans them in order, so the first matching
            // name wins.
            List<CityEntity> cities = new BaseCityDao(KoneApplication.getContext()).getAllCity();
            for (CityEntity city : cities) {
                if (city.getName() != null && trimShi(city.getName()).equals(name)) {
                    // A code that is not numeric throws here, is caught below, and the method
                    // returns -1.
                    return Integer.parseInt(city.getCitySortId().trim());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Removes only one trailing 市; for example, "成都市" becomes "成都" and "成都" is left as is.
     */
    private static String trimShi(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
