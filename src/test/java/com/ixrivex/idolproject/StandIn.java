package com.ixrivex.idolproject;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralnelin.Config;

import com.ixrivex.idolproject.phone.SplashActivity;

/**
 * Test harness, a JUnit rule: the stand-in server (stubs/server) on a free port of this machine for each test,
 * and waiting helpers.
 */
public class StandIn extends ExternalResource implements AutoCloseable {
	public String url;
	private Process process;
	private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		close();
	}

	public StandIn start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://localhost:" + port + "/";
		process = new ProcessBuilder("node", System.getProperty("node.server", "stubs/server/server.js"), "" + port)
				.redirectErrorStream(true).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null && !line.startsWith("listening")) {
		}
		Thread pump = new Thread(() -> {
			try {
				String l;
				while ((l = reader.readLine()) != null) {
					String[] p = l.split(" ");
					if (p.length == 3 && p[0].equals("SMS")) {
						smsCodes.put(p[1], p[2]);
					}
				}
			} catch (Exception e) {
			}
		});
		pump.setDaemon(true);
		pump.start();
		System.setProperty("idol.server", url);
		Utility.SERVICE_URL = url;
		return this;
	}

	/** The SMS code the server last sent to diallingCode-phone. */
	public String smsCode(String account) {
		waitFor(() -> smsCodes.containsKey(account));
		return smsCodes.get(account);
	}

	/** A direct call to the server, as another user's phone would make it. */
	public JSONObject call(String path, String cookie, String... keyValues) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			q.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url + path + "?" + q).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		JSONObject reply = new JSONObject(read(c.getInputStream()));
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			reply.put("cookie", set.split(";")[0]);
		}
		return reply;
	}

	/** Registers a user through the server and returns the session cookie of that user. */
	public String user(String phone, String password, String nickName) throws Exception {
		call("user/front/generateCheckCode", null, "diallingCode", "86", "cellPhoneNumber", phone);
		call("user/front/reg", null, "diallingCode", "86", "cellPhoneNumber", phone, "password", password,
				"checkCode", smsCode("86-" + phone), "nickName", nickName);
		return call("user/front/login", null, "cellPhoneNumber", "86-" + phone, "password", password).getString("cookie");
	}

	/** Signs in on this device as the app does: stored credentials, then SplashActivity; returns the next screen. */
	public Intent signIn(String phone, String password) {
		Config config = new Config(RuntimeEnvironment.getApplication());
		config.set("countryNumParame", "86");
		config.set("accountNameParame", phone);
		config.set("passwordParame", password);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		return Shadows.shadowOf(splash).getNextStartedActivity();
	}

	public JSONObject state() throws Exception {
		return new JSONObject(read(new URL(url + "stub/state").openStream()));
	}

	/** Runs the main looper until the condition holds (server replies come back on it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the app's calls in flight are answered. */
	public static void answered() {
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	/** Runs the step with the server out of reach and waits until the app has shown its failed call. */
	public void unreachable(Runnable step) {
		ShadowToast.reset();
		Utility.SERVICE_URL = "http://localhost:1/";
		step.run();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
		Utility.SERVICE_URL = url;
	}

	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), "UTF-8");
	}

	/** Stops the server once the app's calls in flight are answered, so that no late reply reaches the next test. */
	@Override
	public void close() {
		answered();
		process.destroy();
	}
}
