/*
 * Helps share a video link copied from a video site. openMeipai empties the clipboard and launches
 * the site's app so the user can copy a link there. meipai then reads the clipboard, checks the
 * link's host and fetches the page through AJAX. It cuts the title, cover and video address out of
 * the HTML using fixed marker strings and hands them to the caller's CallBack as a map. Dialog
 * shows an alert when the app cannot be launched or the link is rejected.
 */
package share;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import cn.ralnelin.AJAX;
import cn.ralnelin.CallBack;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Share {

	Context _context;
	AJAX AJAX;
	Dialog Dialog;

	public Share(Context context) {
		_context = context;
		AJAX = new AJAX(context);
		Dialog = new Dialog(context);
	}

	static public Boolean checkUrl(String link, String host) {
		if (String_.isEmpty(link))
			return false;
		Uri _link = Uri.parse(link);
		if (_link == null)
			return false;
		String _host = _link.getHost();
		if (String_.isEmpty(_host))
			return false;
		String hostLower = _host.toLowerCase(Locale.US);
		String expected = host.toLowerCase(Locale.US);
		return hostLower.equals(expected) || hostLower.endsWith("." + expected);
	}

	public void openMeipai() {
		ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Empties the clipboard so a later meipai call reads only text copied after this point.
		clipboard.setText("");
		try {
			_context.startActivity(_context.getPackageManager().getLaunchIntentForPackage("com.meitu.meipaimv"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to launch the app ends here with an alert.
			Dialog.alert("您还没有安装美拍应用");
		}
	}
	
	public void meipai(final CallBack callback) {
		ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
		String LINK = clipboard.getText() != null ? clipboard.getText().toString() : null;

		// The meipai.host system property can replace the expected host.
		if (checkUrl(LINK, System.getProperty("meipai.host", "www.meipai.com")))
			AJAX.getHTML(LINK, null, false, new CallBack() {

				@Override
				public void run(boolean isError, Object data) {

					if (isError) {
						callback.run(true, null);
					} else {

						// Each field is cut from its start marker up to the next end marker.
						// Fields that are not found stay null.
						String html = (String) data;

						String _BOX = "<div id=\"detailVideo\"";
						String _VIDEO = " data-video=\"";
						String VIDEO_ = "\">";
						String _COVER = "<img src=\"";
						String COVER_ = "\"";
						String _TITLE = "<div class=\"detail-description break\">";
						String TITLE_ = "</div>";

						String cover = null;
						String video = null;
						String title = null;

						Integer begin;
						Integer end;

						begin = html.indexOf(_BOX);

						if (begin > 0) // 验证获取视频网页是否有效
						{

							// Searches run only on the text after the player div, so matches
							// earlier on the page are skipped.
							String box = html.substring(begin + _BOX.length());

							begin = box.indexOf(_VIDEO);

							if (begin >= 0) {
								begin += _VIDEO.length();
								end = box.indexOf(VIDEO_, begin);
								if (end >= 0)
									video = box.substring(begin, end);
							}

							begin = box.indexOf(_COVER);

							if (begin > 0) {
								begin += _COVER.length();
								end = box.indexOf(COVER_, begin);
								if (end >= 0)
									cover = box.substring(begin, end);
							}

							begin = box.indexOf(_TITLE);

							if (begin > 0) {
								begin += _TITLE.length();
								end = box.indexOf(TITLE_, begin);
								if (end >= 0)
									title = box.substring(begin, end).trim();
							}

						}

						// All three keys are always put, though their values may be null.
						Map<String, String> RESULT = new HashMap<String, String>();
						
						RESULT.put("title", title);
						RESULT.put("cover", cover);
						RESULT.put("video", video);
						

						callback.run(false, RESULT);

					}

				}
			});
		else
			Dialog.alert("只接受美拍视频的外链", new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					callback.run(true, null);
				}
			});

	}

}
