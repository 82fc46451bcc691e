// Stand-in for Qiniu's com.qiniu.android.http.ResponseInfo (the served SDK can only reach Qiniu's hosts): the outcome of
// an upload. statusCode is the HTTP status, or -1 when the request failed before an answer.
package com.qiniu.android.http;

public final class ResponseInfo {
	public static final int NetworkError = -1;
	public static final int Cancelled = -2;

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
