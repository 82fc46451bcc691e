// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by Maven Central). It has no
// positioning engine: the location is the one given in the system property "kone.location" as "lat,lng,city"
// (reported as a network location); without it every result is TypeServerError. Results go to the registered
// listeners on the main thread, once per start, and then every scanSpan ms (when 1000 or more) until stop.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static BDLocation locate() {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		String given = System.getProperty("kone.location");
		if (given != null) {
			String[] parts = given.split(",", 3);
			if (parts.length == 3) {
				try {
					double lat = Double.parseDouble(parts[0].trim());
					double lng = Double.parseDouble(parts[1].trim());
					return new BDLocation(time, BDLocation.TypeNetWorkLocation, "NetWork location successful!", lat, lng, parts[2].trim());
				} catch (NumberFormatException e) {
					// 格式不对，按定位失败处理
				}
			}
		}
		return new BDLocation(time, BDLocation.TypeServerError, "no location given (kone.location)", 0, 0, null);
	}
}
