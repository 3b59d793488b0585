/*
 * Runs HTTP GET requests on AsyncTasks and delivers each outcome on the UI thread through
 * CallBack.run(isError, data), where isError is true whenever the payload is null. initRequest
 * builds the URL and headers for getString and getHTML, and it reads the session cookie from
 * Config. After certain login-style endpoints, those two methods write a Set-Cookie value back to
 * Config, so later requests carry the session. getJSON parses the text from getString, and
 * getImage decodes the bytes from getData into a Bitmap that it stores in the static DATA cache
 * and on disk through File.
 */
package cn.ralnelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.ixrivex.idolproject.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AJAX {

	/**
	 * These helpers are all built from one context in the constructor: Dialog shows warnings,
	 * loading wraps requests, FILE writes images and _Config keeps the cookie.
	 */
	Context _context;
	Dialog Dialog;
	Loading loading;
	File FILE;
	Config _Config;

	public AJAX(Context context){
		_context = context;
		Dialog = new Dialog(_context);
		loading = new Loading(_context);
		FILE = new File(_context);
		_Config = new Config(_context);
	}
	
	/**图片缓存技术*/
	static int cacheSize = (int)(Runtime.getRuntime().maxMemory()/8);
	/**
	 * Process-wide bitmap cache keyed by image file name. sizeOf counts bytes as row bytes times
	 * height, so the limit is one eighth of the maximum heap in bytes; for example, a 256 MB heap
	 * allows 32 MB of bitmaps before least recently used entries are evicted.
	 */
	public static LruCache<String,Bitmap> DATA = new LruCache<String,Bitmap>(cacheSize) {
		protected int sizeOf(String key,Bitmap value){
			return value.getRowBytes() * value.getHeight();
		}
	};
	
	HttpRequestBase initRequest(String url, Map<String, Object> parameters)
			throws UnsupportedEncodingException {
		
		// parameters
		if (parameters != null) {
			String queryString = "";
			queryString += "dataType=json";
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				Object value = entry.getValue();
				if (value != null) {
					String json = null;
					if (value.getClass().isArray())
						json = new JSONArray((Collection<?>) value).toString();
					else if (value instanceof Map)
						json = new JSONObject((Map<?, ?>) value).toString();
					else
						json = value.toString();
					if (json != null)
						queryString += "&" + entry.getKey() + "="
								+ URLEncoder.encode(json);
				}
			}
			url = String.format("%1s?%2s", url, queryString);
		}
		// URI.
		LogUtil.e(url);
		HttpGet request = new HttpGet(url);
		if(!_Config.isGuest()) {
			request.setHeader("Cookie", _Config.getString("COOKIE"));
		}
		// Timeout.
		request.getParams().setParameter(HttpConnectionParams. CONNECTION_TIMEOUT, 20000);
		request.getParams().setParameter(HttpConnectionParams. SO_TIMEOUT, 20000);
		// Version.
		request.setHeader("UserAgent", new System(_context).getVersionString());
		
		//Cookie
		String COOKIE;
		// setHeader replaces the Cookie header added above, so any stored cookie is sent whatever
		// isGuest returned.
		if((COOKIE = _Config.getString("COOKIE"))!=null){
			request.setHeader("Cookie", COOKIE);
		}
		LogUtil.e("cookie:" + (COOKIE != null ? "set" : "null"));
		return request;
	}

	/**
	 * Sends a GET to the URL exactly as passed, without the query string or headers that
	 * initRequest adds, and passes the raw HttpResponse to the callback. A failed execute yields
	 * null, so isError is true.
	 */
	public void getVoid(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		try {
			 final HttpGet request = new HttpGet(url);
			// Async.
			new AsyncTask<String, Integer, Object>() {
				// Background Handle.
				protected Object doInBackground(String... params) {
					try {
						return new DefaultHttpClient().execute(request);
					} catch (Exception ex) {
						Dialog.warning(isSilence, ex);
					}
					return null;
				}
				// Interface.
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}
			}.execute();
		} catch (Exception ex) {
			// Reached when building the request throws, for example on a malformed URL; the
			// callback then runs synchronously on the caller's thread.
			Dialog.warning(isSilence, ex);
			callback.run(true, null);
		}
	}
	
	/**通过返回字符串形式传输数据*/
	public void getString(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		try {
			final HttpRequestBase request = initRequest(url, parameters);
			// Async.
			new AsyncTask<String, Integer, Object>() {
				// Background Handle.
				protected Object doInBackground(String... params) {
					String RESULT = null;
					try {
						// Client.
						DefaultHttpClient _DefaultHttpClient = new DefaultHttpClient();
						// Response.
						HttpResponse response = _DefaultHttpClient
								.execute(request);
						// Code.
						if (response.getStatusLine().getStatusCode() != 200) {
							RESULT = null;
							Dialog.warning(isSilence, new Exception(
									response.getStatusLine().toString()));
							Thread.sleep(5000);
						}
						else {
							//获取应答中的数据
							RESULT = EntityUtils.toString(response.getEntity(),
										HTTP.UTF_8);
							//检测code是否等于0 如果等于0，正常返回
							JSONObject reData = new JSONObject(RESULT);
							// optInt returns 0 when Code is absent, so a JSON body without Code
							// counts as success. A body that is not JSON throws and ends in the
							// catch below, which shows no warning.
							int code = reData.optInt("Code");
							if(code == 0){
								//保存Set-Cookie
								if ((url.endsWith("/front/login") || url.endsWith("/front/reg") || url.endsWith("/front/generateCheckCode")) && response.containsHeader("Set-Cookie")){
									// Only the first Set-Cookie header is kept. It is stored
									// whole, including any attributes such as Path, and
									// initRequest later sends it back verbatim as the Cookie
									// header.
									Header cookie = response.getFirstHeader("Set-Cookie");
									String cookieString = cookie.getValue();
									_Config.set("COOKIE", cookieString);
								}
							}
							else{
								// A non-zero Code only shows Message as a warning. RESULT still
								// holds the body, so the callback receives isError false together
								// with the server's error response.
								Dialog.warning(isSilence, reData.optString("Message"));
							}
							
						}
					} catch (Exception ex) {
						RESULT = null;
					}

					// Return.
					return RESULT;
				}

				protected void onPreExecute() {
					if (!isSilence)
						loading.show();
				}

				// Interface.
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
					loading.hide();
				}
			}.execute();
		} catch (Exception ex) {
			Dialog.warning(isSilence, ex);
			callback.run(true, null);
		}
	}

	public void getHTML(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		try {
			final HttpRequestBase request = initRequest(url, parameters);
			// Async.
			new AsyncTask<String, Integer, Object>() {
				// Background Handle.
				protected Object doInBackground(String... params) {
					String RESULT = null;
					try {
						// Client
						DefaultHttpClient _DefaultHttpClient = new DefaultHttpClient();
						// Response.
						HttpResponse response = _DefaultHttpClient
								.execute(request);
						// Code.
						if (response.getStatusLine().getStatusCode() != 200) {
							RESULT = null;
							Dialog.warning(isSilence, new Exception(
									response.getStatusLine().toString()));
						} else {
							// String.
							RESULT = EntityUtils.toString(response.getEntity(),
									"GBK");
							// check
							if ((url.endsWith("/guest/login") || url.endsWith("/front/reg") || url.endsWith("/front/generateCheckCode"))){
								// For these three paths the GBK-decoded body is parsed as JSON;
								// other pages are returned as text without any Code check.
								JSONObject reData = new JSONObject(RESULT);
								int code = reData.optInt("Code");
								if(code == 0){
									if (response.containsHeader("Set-Cookie")){
										Header cookie = response.getFirstHeader("Set-Cookie");
										String cookieString = cookie.getValue();
										_Config.set("COOKIE", cookieString);
									}
								}
								else if (code == 900){
									// Code 900 clears the session. Config.set stores null as an
									// empty string, so COOKIE reads back as "" rather than null.
									_Config.set("COOKIE", null);
								}
							}
						}
					} catch (Exception ex) {
						Dialog.warning(isSilence, ex);
						RESULT = null;
					}
					// Return.
					return RESULT;
				}

				protected void onPreExecute() {
					// The loading indicator is shown regardless of isSilence, and onPostExecute
					// hides it before the callback runs, the reverse of the order in getString.
					loading.show();
				}

				// Interface.
				protected void onPostExecute(Object result) {
					loading.hide();
					callback.run(result == null, result);
				}
			}.execute();
		} catch (Exception ex) {
			Dialog.warning(isSilence, ex);
			callback.run(true, null);
		}
	}

	/**通过返回JSON对象形式传输数据*/
	public void getJSON(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		// Builds on getString, so a response with a non-zero Code still arrives here with isError
		// false; callers must read Code from the JSONObject themselves.
		getString(url, parameters, isSilence,new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				JSONObject json;
				try {
					if (isError)
						callback.run(true, null);
					else {
						json = new JSONObject((String) data);
						callback.run(false, json);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					callback.run(true, null);
				}
			}
		});
		
		
		
	}

	/**通过返回流形式传输数据*/
	public void getData(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		try {
			// Uses the bare URL without initRequest, so no parameters, cookie or timeouts are
			// added. The status code is not examined, so any response body is returned as bytes.
			final HttpGet request = new HttpGet(url);
			// Async.
			new AsyncTask<String, Integer, Object>() {
				// Background Handle.
				protected Object doInBackground(String... params) {
					byte[] Data = null;
					try {
						// Client.
						DefaultHttpClient _DefaultHttpClient = new DefaultHttpClient();
						// Response.
						HttpResponse response = _DefaultHttpClient
								.execute(request);
						// Entity.
						HttpEntity entity = response.getEntity();
						// Stream.
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						InputStream inStream = entity.getContent();
						byte[] data = new byte[2048];
						int len = 0;
						while ((len = inStream.read(data)) != -1) {
							stream.write(data, 0, len);
						}
						// Reset.
						inStream.close();
						stream.close();
						Data = stream.toByteArray();
					} catch (ClientProtocolException ex) {
						Dialog.warning(isSilence, ex);
					} catch (IOException ex) {
						Dialog.warning(isSilence, ex);
					}
					// Return.
					return Data;
				}

				protected void onPreExecute() {
				}

				// Interface.
				protected void onPostExecute(Object result) {
					callback.run(result == null, result);
				}
			}.execute();
		} catch (Exception ex) {
			Dialog.warning(isSilence, ex);
			callback.run(true, null);
		}
	}

	/**获取Image对象*/	
	public void getImage(String url, Map<String, Object> parameters,final boolean isSilence,
			final CallBack callback) {
		final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		getData(url, parameters, isSilence,new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				try {
					if (isError)
						callback.run(isError, null);
					else {
						// decodeByteArray returns null for data it cannot decode. LruCache.put
						// then throws NullPointerException, which the catch below turns into an
						// error callback.
						Bitmap bitmap = BitmapFactory.decodeByteArray(((byte[]) data), 0, ((byte[]) data).length);
						/**
						 * 1、缓存到内存
						 * 2、缓存到SD
						 * 3、进行回调处理
						 */
						AJAX.DATA.put(fileName, bitmap);
						FILE.saveImage(bitmap, fileName);
						callback.run(isError, bitmap);
					}
				} catch (Exception ex) {
					Dialog.warning(isSilence, ex);
					callback.run(true, null);
				}
			}
		});
	}

}
