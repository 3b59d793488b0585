// Stand-in for Umeng share's video, shared as its link with its title.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {

	public UMVideo(String url) {
		super(url);
	}

	/** A text share carries no thumbnail. */
	public void setThumb(String thumb) {
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
