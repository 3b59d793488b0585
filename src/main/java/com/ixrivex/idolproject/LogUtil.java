/*
 * Sends a message to logcat at error level under one fixed tag.
 */
package com.ixrivex.idolproject;

import android.util.Log;

public class LogUtil {

	public static void e(String msg) {
		Log.e("IdolProject", msg);
	}
}
