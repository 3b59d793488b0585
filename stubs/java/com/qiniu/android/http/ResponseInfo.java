// Stand-in for the Qiniu SDK's upload result (see storage/UploadManager).
package com.qiniu.android.http;

public final class ResponseInfo {
	/** HTTP status of the upload, -1 when the request failed. */
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isOK() {
		return statusCode == 200;
	}
}
