package com.yixia.camera.util;

import android.content.Context;
import android.os.Build;

/** Stand-in for the VCamera recorder SDK's device helper: the screen width and a platform check. */
public class DeviceUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
