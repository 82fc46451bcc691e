package com.lorrimex.android.kone.common;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.httputil.HttpFileUtil;
import com.lorrimex.android.kone.util.HttpGetPostUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The app's own Application under Robolectric, which makes one of it for each test: each test is a new install in a
 * new process, so the app's static state starts over first (the flags a run sets, the databases opened by file
 * name in an earlier test's data folder, and the HTTP clients with their connections), as the phone's new process
 * would have it.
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
			// The timeouts their static blocks give them.
			newClient(HttpGetPostUtil.class, 8 * 1000);
			newClient(HttpFileUtil.class, 60 * 1000);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	private static void newClient(Class<?> holder, int timeout) throws ReflectiveOperationException {
		Field field = holder.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(timeout);
		field.set(null, client);
	}
}
