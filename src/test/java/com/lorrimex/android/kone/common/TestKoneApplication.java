package com.lorrimex.android.kone.common;

import com.lorrimex.android.kone.dao.DaoFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's own Application under Robolectric, which makes one of it for each test: each test is a new install in a
 * new process, so the app's static state starts over first (the flags a run sets, and the databases opened by file
 * name in an earlier test's data folder), as the phone's new process would have it.
 */
public class TestKoneApplication extends KoneApplication {
	@Override
	public void onCreate() {
		AppConfig.IS_LOGIN = AppConfig.IS_BIND = AppConfig.IS_SINGLE = AppConfig.IS_GETUI_4G_MODE = false;
		try {
			Field opened = DaoFactory.class.getDeclaredField("daoMap");
			opened.setAccessible(true);
			for (Object name : new ArrayList<Object>(((Map<?, ?>) opened.get(null)).keySet())) {
				DaoFactory.Close((String) name);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
