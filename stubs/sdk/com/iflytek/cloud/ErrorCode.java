// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.ErrorCode (not served by Maven Central): result codes.
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/** no speech was heard */
	public static final int MSP_ERROR_NO_DATA = 10118;
}
