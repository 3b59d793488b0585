// Stand-in for Umeng share: openShare hands the text and the media's link to Android's own share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String content;
	private UMediaObject media;
	private String targetUrl;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		media = image;
	}

	public void setShareMedia(UMediaObject media) {
		this.media = media;
	}

	/** The page the share links to. */
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/**
	 * forceLogin is ignored here, while Umeng uses it to make the user authorize the chosen
	 * platform before the share goes out.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = content == null ? "" : content;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		if (media != null && !TextUtils.isEmpty(media.url)) {
			text += "\n" + media.url;
		}
		if (targetUrl != null && (media == null || !targetUrl.equals(media.url))) {
			text += "\n" + targetUrl;
		}
		if (media != null && media.title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, media.title);
		}
		activity.startActivity(Intent.createChooser(send.putExtra(Intent.EXTRA_TEXT, text), null));
	}
}
