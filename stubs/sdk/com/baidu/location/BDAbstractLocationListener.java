// Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener (not served by Maven Central): receives location results.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

	public abstract void onReceiveLocation(BDLocation location);
}
