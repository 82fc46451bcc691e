// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (not served by Maven Central): told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
