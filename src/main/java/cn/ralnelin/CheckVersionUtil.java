/*
 * Requests version data through UserBLL, switches Utility.SERVICE_URL to a base URL supplied by
 * the server, and compares the server's Android version with the installed versionName. When the
 * server's version is newer, doUpdate records the download URL and shows an update dialog. That
 * dialog's callback, mUpdateVersionCallback, opens the URL in a browser.
 */
package cn.ralnelin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;

import org.json.JSONObject;

public class CheckVersionUtil {

	private Context mContext;
	private UserBLL _UserBLL;
	
	/**
	 * Leaves _UserBLL and mContext null, so checkVersion needs the two-argument constructor.
	 */
	public CheckVersionUtil() {

	}

	public CheckVersionUtil(UserBLL userBll, Context ctx) {
		this._UserBLL = userBll;
		this.mContext = ctx;
	}

	public void checkVersion() {
		_UserBLL.checkVersion(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					// On failure, the alert appears only when the network check reports no
					// connection.
					if(!System.checkNetWorkStatus(mContext)){
						new Dialog(mContext).alert("服务器连接超时，请检查网络!");
					}
				} else {
					JSONObject json = ((JSONObject) data).optJSONObject("data");
					String appDownLoadUrl = json.optString("appDownLoadUrl");
					String dynamicBaseUrl = json.optString("dynamicBaseUrl");
					String androidVersion = json.optString("androidVersion");
					if(!TextUtils.isEmpty(dynamicBaseUrl)) {
						// An empty dynamicBaseUrl leaves SERVICE_URL unchanged; otherwise a
						// trailing slash is appended.
						Utility.SERVICE_URL = dynamicBaseUrl + "/";
					}
					String version = getAppVersionName(mContext);
					if(!TextUtils.isEmpty(androidVersion) && !TextUtils.isEmpty(version)) {
						// Only the major and minor parts are compared: server "2.3" against
						// installed "2.1.5" shows the dialog, while "2.1.9" against "2.1.0" does
						// not.
						String[] latestParts = androidVersion.split("\\.");
						String[] installedParts = version.split("\\.");
						boolean showDialog = false;
						if(Integer.parseInt(latestParts[0]) > Integer.parseInt(installedParts[0])) {
							showDialog = true;
						} else if (Integer.parseInt(latestParts[0]) == Integer.parseInt(installedParts[0])) {
							if(Integer.parseInt(latestParts[1]) > Integer.parseInt(installedParts[1])) {
								showDialog = true;
							}
						}
						if(showDialog) {
							// checkVersion always passes true, so the forced alertForUpdate dialog
							// is used.
							doUpdate(true, appDownLoadUrl);
						}
					}
				}
			}
		});

	}

	private void doUpdate(boolean forced, String url) {
		appDownLoadUrl = url;
		Dialog _Dialog = new Dialog(mContext);
		if (forced) {
			_Dialog.alertForUpdate("发现新版本,请更新到最新版本。", mUpdateVersionCallback);
		} else {
			_Dialog.confirm("发现新版本,请更新到最新版本。", mUpdateVersionCallback);
		}
	}

	private String appDownLoadUrl;

	CallBack mUpdateVersionCallback = new CallBack() {
		@Override
		public void run(boolean isError, Object data) {
			if (!isError) {
				StartBrowserUtil.start(mContext, appDownLoadUrl);
			}
		}
	};

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// An absent versionName or a failed lookup yields an empty string, which skips the
			// comparison.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}
}
