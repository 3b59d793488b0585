/*
 * Opens a URL in whatever app handles ACTION_VIEW and toasts when none is installed.
 */
package cn.ralnelin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StartBrowserUtil {

	public static void start(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets a non-Activity Context, such as the Application, start the browser.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			new Dialog(context).toast("没有可以打开链接的浏览器");
		}
	}
}
