// Stand-in for the VCamera SDK's recording: where a recording and its cover go, and how long it is.
package com.yixia.camera.model;

import java.io.Serializable;

public class MediaObject implements Serializable {
	private final String key;
	private final String outputDirectory;
	int duration;

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	public String getOutputTempVideoPath() {
		return outputDirectory + "/" + key + ".mp4";
	}

	public String getOutputVideoThumbPath() {
		return outputDirectory + "/" + key + ".jpg";
	}

	/** Recorded time in milliseconds. */
	public int getDuration() {
		return duration;
	}
}
