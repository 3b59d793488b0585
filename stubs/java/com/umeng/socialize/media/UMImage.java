// Stand-in for Umeng share's image, shared as its link.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

	public UMImage(Context context, String url) {
		super(url);
	}
}
