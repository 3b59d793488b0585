package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Fresco's SimpleDraweeView: an ImageView whose setImageURI fetches an http(s) image on a
 * background thread and shows it; other URIs go to ImageView itself.
 */
public class SimpleDraweeView extends ImageView {
	private Uri uri;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageURI(final Uri uri) {
		this.uri = uri;
		if (uri == null || !String.valueOf(uri.getScheme()).startsWith("http")) {
			super.setImageURI(uri);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(uri.toString()).openStream()) {
					final android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
					main.post(new Runnable() {
						public void run() {
							if (uri.equals(SimpleDraweeView.this.uri)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the image stays as it was, as a failed fetch leaves a drawee's placeholder
				}
			}
		}).start();
	}
}
