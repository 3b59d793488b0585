// Stand-in for the Qiniu SDK's uploader: posts the file as multipart/form-data (token, key, file) to the
// stand-in server's upload endpoint, whose address is a setting, and answers on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public final class UploadManager {

	/**
	 * The options argument is ignored by both put overloads in this stub, whereas the Qiniu SDK
	 * uses it for extra parameters, the MIME type, and progress and cancel callbacks.
	 */
	public void put(String filePath, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		upload(filePath, null, key, token, complete);
	}

	public void put(byte[] data, String key, String token, UpCompletionHandler complete, UploadOptions options) {
		upload(null, data, key, token, complete);
	}

	private void upload(final String filePath, final byte[] data, final String key, final String token,
			final UpCompletionHandler complete) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				JSONObject reply = null;
				try {
					// The whole body is sent from memory in one multipart post, unlike the Qiniu
					// SDK, which switches to chunked, resumable upload once a file passes its size
					// threshold.
					byte[] body = data != null ? data : Files.readAllBytes(new File(filePath).toPath());
					String name = filePath != null ? new File(filePath).getName() : key;
					String b = "----upload" + System.nanoTime();
					HttpURLConnection conn = (HttpURLConnection) new URL(
							System.getProperty("idol.server", "http://localhost:8765/") + "upload").openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
					OutputStream out = conn.getOutputStream();
					out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
							+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"key\"\r\n\r\n" + key
							+ "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					out.write(body);
					out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					if (status == 200) {
						InputStream in = conn.getInputStream();
						reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ResponseInfo info = new ResponseInfo(status);
				final JSONObject response = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						complete.complete(key, info, response);
					}
				});
			}
		}).start();
	}
}
