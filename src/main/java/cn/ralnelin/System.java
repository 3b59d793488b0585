/*
 * Per-Context access to the app version string, plus a static check on whether the active network
 * is connected.
 */
package cn.ralnelin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 系统信息（本包内 java.lang.System 要写全名） */
public class System {

	Context _context;

	public System(Context context) {
		_context = context;
	}

	public String getVersionString() {
		return CheckVersionUtil.getAppVersionName(_context);
	}

	public static boolean checkNetWorkStatus(Context context) {
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// offline.
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
