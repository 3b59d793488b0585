/*
 * Plays the video at the "url" intent extra in a VideoView with standard MediaController controls,
 * starting as soon as the screen is created.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixrivex.idolproject.R;

/**
 * 全屏播放 "url" 的视频
 */
public class PlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvideo);
		VideoView videoView = (VideoView) findViewById(R.id.playVideoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
