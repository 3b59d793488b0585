/*
 * Each call builds the URL and shows the spinner unless silent, then runs post on the AsyncTask
 * thread pool. The result is posted back to the main thread, which hides the spinner, shows a
 * warning when not silent, and calls the callback. post encodes the parameters as a form, attaches
 * the session cookie saved in Config, reads the body as JSON and, on a successful login,
 * registration or check-code reply, stores the new cookie. The Loading dialog belongs to the
 * instance, so calls that overlap on one IPAJAX share it, and the first to finish hides it.
 */
package com.ixrivex.idolproject;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.Loading;
import cn.ralnelin.String_;

/**
 * 服务器接口：POST 表单到 Utility.SERVICE_URL + path，应答 {msgCode, msg, data}。
 * msgCode 100000 回调 (false, 应答)，其他 (true, 应答)，网络或解析失败 (true, null)；
 * 每次调用只回调一次，在主线程。
 */
public class IPAJAX {

	/**
	 * The field is named like the type, so inside this class Dialog refers to the field.
	 */
	Dialog Dialog;
	Loading loading;
	Config _Config;

	public IPAJAX(Context context) {
		Dialog = new Dialog(context);
		loading = new Loading(context);
		_Config = new Config(context);
	}

	public void getJSON_new(String path, final Map<String, Object> parameters,
			final boolean isSilence, final CallBack callback) {
		// SERVICE_URL ends in "/", so one leading slash is dropped: "/front/login" and
		// "front/login" both become SERVICE_URL + "front/login".
		final String url = Utility.SERVICE_URL
				+ (path.startsWith("/") ? path.substring(1) : path);
		if (!isSilence)
			loading.show();
		// The blocking HTTP work runs off the main thread.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				JSONObject result = null;
				Exception error = null;
				try {
					result = post(url, parameters);
				} catch (Exception ex) {
					error = ex;
				}
				// Copied into finals so that the main-thread Runnable can capture them.
				final JSONObject reply = result;
				final Exception ex = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Always hidden, even for silent calls, whose spinner was never shown.
						loading.hide();
						// reply is null only when post threw, so ex is set here and its text
						// becomes the warning.
						if (reply == null) {
							Dialog.warning(isSilence, ex);
							callback.run(true, null);
						} else if (reply.optInt("msgCode") == 100000) {
							callback.run(false, reply);
						} else {
							// The server's msg is shown; a missing msg gives an empty toast.
							Dialog.warning(isSilence, reply.optString("msg"));
							callback.run(true, reply);
						}
					}
				});
			}
		});
	}

	/** isTocache 只是提示，总是从网络取 */
	public void getJSON_cache(String path, Map<String, Object> parameters,
			boolean isSilence, Boolean isTocache, CallBack callback) {
		// Forwards unchanged; isTocache is not passed on.
		getJSON_new(path, parameters, isSilence, callback);
	}

	/**
	 * Throws on a connection failure, a non-200 status or a body that is not a JSON object, and
	 * otherwise returns the parsed reply.
	 */
	JSONObject post(String url, Map<String, Object> parameters) throws Exception {
		StringBuilder form = new StringBuilder();
		if (parameters != null) {
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				// Null values are skipped. Example: {a=1, b=null, c="x y"} gives "a=1&c=x+y", in
				// the map's iteration order.
				if (entry.getValue() == null)
					continue;
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}
		}
		LogUtil.e(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 20 seconds each for connecting and for reading.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		String cookie = _Config.getString("COOKIE");
		// Only a non-empty stored cookie is sent; before the first login none is attached.
		if (!String_.isEmpty(cookie))
			conn.setRequestProperty("Cookie", cookie);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Example: a server error throws "500 Internal Server Error", which reaches the caller as
		// the warning text.
		if (conn.getResponseCode() != 200)
			throw new Exception(conn.getResponseCode() + " " + conn.getResponseMessage());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len;
		// Reads until end of stream in 2 KB chunks before decoding, so a multi-byte character
		// split across reads is still decoded correctly.
		while ((len = in.read(buffer)) != -1)
			body.write(buffer, 0, len);
		in.close();
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		// 登录、注册、验证码成功时保存会话 Cookie
		String setCookie = conn.getHeaderField("Set-Cookie");
		// Only the name=value part before the first ";" is kept: "SID=abc; Path=/" is stored as
		// "SID=abc".
		if (reply.optInt("msgCode") == 100000 && setCookie != null
				&& (url.endsWith("/front/login") || url.endsWith("/front/reg")
						|| url.endsWith("/front/generateCheckCode")))
			_Config.set("COOKIE", setCookie.split(";")[0]);
		return reply;
	}
}
