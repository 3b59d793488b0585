/*
 * Shows a live camera preview on a SurfaceView and passes the captured JPEG bytes to
 * MyPictureActivity, forwarding the incoming "type" extra (0 if absent). The camera opens in
 * onResume and is released in onPause. Switching cameras flips the static frontCamera flag, then
 * releases and reopens the camera. The preview starts both after opening and when the surface is
 * created, because on the first resume the surface may not exist yet.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;

/** 拍照：预览，拍下的 JPEG 交给 MyPictureActivity（"data"，"type" 原样传下去） */
public class TakingPictureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		Camera.PictureCallback {
	/** 正在用前置摄像头（其照片要翻转） */
	public static boolean frontCamera;
	Camera camera;
	SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_takingpicture);
		ExitApplication.getInstance().addActivity(this);
		holder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.TakingButton).setOnClickListener(this);
		findViewById(R.id.SwitchcameraButton).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.release();
	}

	void openCamera() {
		// Stays 0 if no camera has the wanted facing.
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			// Takes the first camera whose facing matches the flag.
			if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontCamera) {
				id = i;
				break;
			}
		}
		// Each open is paired with a release, either in onPause or when switching cameras.
		camera = Camera.open(id);
		startPreview();
	}

	void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers the case where the camera opened before the surface existed.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TakingButton) {
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			camera.takePicture(null, null, this);
		} else {
			// Static, so the chosen camera is kept the next time this screen opens in the same
			// process.
			frontCamera = !frontCamera;
			camera.release();
			openCamera();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		startActivity(new Intent(this, MyPictureActivity.class).putExtra("data", data)
				.putExtra("type", getIntent().getIntExtra("type", 0)));
	}
}
