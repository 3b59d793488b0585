// Stand-in for Umeng share's settings (see controller/UMSocialService).
package com.umeng.socialize.bean;

public class SocializeConfig {

	/** Android's share chooser lists every app that takes the share, so the list picks nothing. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}
}
