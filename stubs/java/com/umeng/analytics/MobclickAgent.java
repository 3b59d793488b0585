// Stand-in for Umeng analytics: its only work is reporting to Umeng's hosts, so it does nothing here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
