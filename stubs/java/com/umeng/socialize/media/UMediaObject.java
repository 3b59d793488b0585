// Stand-in for Umeng share's shared media: a link and a title.
package com.umeng.socialize.media;

public abstract class UMediaObject {
	public final String url;
	public String title;

	UMediaObject(String url) {
		this.url = url;
	}
}
