/*
 * Static helpers that report device facts: a network address, the IMEI, brand, model, OS release
 * string and screen size. Lookups inside try blocks fall back to an empty string when they throw.
 */
package cn.ralnelin;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceInfoUtil {

	/**
	 * get IP address
	 * 
	 * @return
	 */
	public static String getIp() {
		// Returns the first non-loopback address found across all interfaces, which may be IPv4 or
		// IPv6, or an empty string when there is none.
		try {
			String ip = "";
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
						return ip;
					}
				}
			}
			return ip;
		} catch (Exception ex) {
		}

		return "";
	}

	/**
	 * ip地址转成字符串 形式
	 * 
	 * @param i
	 * @return
	 */
	private static String intoIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 获取当前ip地址
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getIP(Context ctx) {
		String ip = "";
		WifiManager wifi = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = intoIp(ipAddress);
		} else {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			} catch (Exception ex) {
			}

		}
		return ip;
	}

	/**
	 * 获取imei数据
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getIMEI(Context ctx) {
		String imei = "";
		try {
			// A null context skips the lookup and returns an empty string.
			if (ctx != null)
				imei = ((TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
		} catch (Exception ex) {
		}
		return imei;
	}

	/**
	 * 获取手机品牌
	 * 
	 * @return
	 */
	public static String getBuildBrand() {
		String str = "";
		try {
			str = Build.BRAND;
		} catch (Exception ex) {
		}
		return str;
	}

	public static String getBuildModel() {
		String str = "";
		try {
			str = Build.MODEL;
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 得到 类似 2.0.0这种值,不是id
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		String str = "";
		try {
			str = Build.VERSION.RELEASE;
		} catch (Exception ex) {
		}
		return str;
	}

	/**
	 * 获取手机分辨率，在不同的activity下得到的不同，800*480 宽为800**********
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getResolution(Context ctx) {
		String str = "";
		if (ctx != null) {
			// Only an Activity context yields a value, formatted as width*height such as
			// "1080*1920"; any other context returns an empty string.
			if (ctx instanceof Activity) {
				Activity ac = (Activity) ctx;
				if (ac.getWindowManager() != null
						&& ac.getWindowManager().getDefaultDisplay() != null) {
					DisplayMetrics dm = new DisplayMetrics();
					ac.getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					str = dm.widthPixels + "*"
							+ dm.heightPixels;
					
				}
			}
		}
		return str;
	}

}
