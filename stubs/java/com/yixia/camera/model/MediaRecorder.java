// Stand-in for the VCamera SDK's recorder (a camera device): the time between startRecord and stopRecord
// counts as recorded, and encoding copies the video file a test names in sourcePath to the recording's path.
package com.yixia.camera.model;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MediaRecorder {
	/** Set by tests: the video file the camera "records". */
	public static String sourcePath;
	private final MediaObject mediaObject;
	private long start;

	public MediaRecorder(MediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void startRecord() {
		start = SystemClock.uptimeMillis();
	}

	public void stopRecord() {
		mediaObject.duration += (int) (SystemClock.uptimeMillis() - start);
	}

	/** Writes the recording to getOutputTempVideoPath() in the background; answers on the main thread. */
	public void startEncoding(final OnEncodeListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					File out = new File(mediaObject.getOutputTempVideoPath());
					out.getParentFile().mkdirs();
					Files.copy(new File(sourcePath).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
				final boolean done = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							listener.onEncodeComplete();
						} else {
							listener.onEncodeError();
						}
					}
				});
			}
		}).start();
	}

	public interface OnEncodeListener {
		void onEncodeComplete();

		void onEncodeError();
	}
}
