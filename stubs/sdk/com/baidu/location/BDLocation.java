// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (not served by Maven Central): one location result.
// Fields that the stand-in does not know stay null or 0.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private String time;
	private int locType;
	private String locTypeDescription;
	private double latitude;
	private double longitude;
	private String city;
	private String addrStr;
	/**
	 * The list stays empty in this stub, while the Baidu SDK fills it with nearby points of
	 * interest when the client asked for them.
	 */
	private final List<Poi> poiList = new ArrayList<Poi>();

	BDLocation(String time, int locType, String locTypeDescription, double latitude, double longitude, String city) {
		this.time = time;
		this.locType = locType;
		this.locTypeDescription = locTypeDescription;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		// getAddrStr gives only the city in this stub, whereas the Baidu SDK gives the full
		// address when one was requested.
		this.addrStr = city;
	}

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public String getLocTypeDescription() {
		return locTypeDescription;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}

	public String getCountryCode() {
		return null;
	}

	public String getCountry() {
		return null;
	}

	public String getCityCode() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return null;
	}

	public String getStreet() {
		return null;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getUserIndoorState() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public String getLocationDescribe() {
		return null;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}

	public float getSpeed() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public double getAltitude() {
		return 0;
	}

	public int getGpsAccuracyStatus() {
		return 0;
	}

	public boolean hasAltitude() {
		return false;
	}

	public int getOperators() {
		return 0;
	}
}
