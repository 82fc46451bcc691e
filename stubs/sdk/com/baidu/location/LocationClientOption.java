// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by Maven Central): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	/** milliseconds between two results; below 1000 means one result per start */
	int scanSpan;
	boolean isNeedAddress;
	boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
