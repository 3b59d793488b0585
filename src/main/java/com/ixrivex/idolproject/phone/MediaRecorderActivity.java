/*
 * Records a clip into a MediaObject kept under the app cache folder, encodes it, and then opens
 * the preview screen. onCreate builds one MediaObject per screen, named by the current time in
 * milliseconds, and wraps it in the recorder. onClick then drives the recorder: the record button
 * alternates startRecord and stopRecord, and the right title button encodes only after recording
 * has stopped and some duration exists. The courseId extra this screen received is passed on to
 * the preview unchanged, or 0 if it was absent.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.vcamera.BaseVcamearActivity;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.model.MediaRecorder;

/** 录制视频：点录制开始、再点停止，下一步把录好的视频交给 MediaPreviewActivity */
public class MediaRecorderActivity extends BaseVcamearActivity implements View.OnClickListener {
	MediaObject mMediaObject;
	MediaRecorder mMediaRecorder;
	Button recordButton;
	/**
	 * Mirrors the recorder state. It is flipped after each start or stop call, so the button label
	 * and the next-step check both agree with the recorder.
	 */
	boolean recording = false;
	/** the screen that previews the recording */
	Class<?> preview = MediaPreviewActivity.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);
		ExitApplication.getInstance().addActivity(this);
		mMediaObject = new MediaObject(String.valueOf(System.currentTimeMillis()),
				getCacheDir() + "/VCamera");
		mMediaRecorder = new MediaRecorder(mMediaObject);
		recordButton = (Button) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.recordButton:
			if (recording)
				mMediaRecorder.stopRecord();
			else
				mMediaRecorder.startRecord();
			recording = !recording;
			recordButton.setText(recording ? "停止" : "录制");
			break;
		case R.id.title_right:
			// Refuses to encode while recording is still running, or when nothing has been
			// recorded yet.
			if (recording || mMediaObject.getDuration() == 0) {
				Toast.makeText(this, "请先录制视频", Toast.LENGTH_SHORT).show();
				break;
			}
			// The preview opens only from the encode-complete callback, so it gets the MediaObject
			// after encoding has finished. On an encode error the user stays on this screen.
			mMediaRecorder.startEncoding(new MediaRecorder.OnEncodeListener() {
				public void onEncodeComplete() {
					startActivity(new Intent(MediaRecorderActivity.this, preview)
							.putExtra("extra_media_object", mMediaObject).putExtra("courseId", getIntent().getIntExtra("courseId", 0)));
				}

				public void onEncodeError() {
					Toast.makeText(MediaRecorderActivity.this, "视频转码失败", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
}
