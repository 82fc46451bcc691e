// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError (not served by Maven Central): a recognition error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
		this.description = description;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** the description, with the code appended when showCode */
	public String getPlainDescription(boolean showCode) {
		return showCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
