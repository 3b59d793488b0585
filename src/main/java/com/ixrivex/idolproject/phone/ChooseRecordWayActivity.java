/*
 * Offers three ways to publish a video for a course: record it in the app, publish through Meipai
 * in one step, or open the Meipai instructions. The "courseId" extra this screen was started with
 * is passed on to MediaRecorderActivity and ReleasedVideoActivity. The one-step path spans two
 * callbacks: onClick sets sharePlatform and opens Meipai through Share, then the next onResume
 * asks Share for the result and, on success, opens ReleasedVideoActivity with the returned map as
 * "data".
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import share.Share;

public class ChooseRecordWayActivity extends BaseActivity implements View.OnClickListener {

	Button torecord; //录制视频按钮
	Button onekeyreleased; // 一键发布
	TextView toknowuse; //了解使用方法
	/**
	 * Created in onCreate, before any click or resume can reach onClick or onResume, which both
	 * call it.
	 */
	Share Share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		Share = new Share(this);
		setContentView(R.layout.activity_chooserecordway);
		setNavigationBarTitle("发布视频");
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", R.drawable.avigation_left, new CallBack() {

			@Override
			public void run(boolean err, Object ret) {

				ChooseRecordWayActivity.this.finish();
			}
		});
		init();
		setOnClickListener();

	}


	private void init() {
		torecord = (Button) findViewById(R.id.torecord);
		onekeyreleased = (Button) findViewById(R.id.onekeyreleased);
		toknowuse  =(TextView) findViewById(R.id.toknowuse);

	}

	/**
	 * 按钮监听事件
	 */
	private void setOnClickListener() {
		torecord.setOnClickListener(this);
		onekeyreleased.setOnClickListener(this);
		toknowuse.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.torecord: // 录制视频
				Intent intent = new Intent(this, MediaRecorderActivity.class).putExtra("courseId", getIntent().getIntExtra("courseId", 0));
				startActivity(intent);
				break;

			case R.id.onekeyreleased: // 一键发布
				// Must be set before leaving for Meipai, because onResume reads it to know a share
				// is pending.
				sharePlatform = "meipai";
				Share.openMeipai();

				break;

			case R.id.toknowuse: // 了解使用方法
				intent = new Intent(this,MeiPaiSharInstructions.class);
				startActivity(intent);
				break;

			default:
				break;

		}
	}
	/**
	 * 判断摄像头是否可用
	 */
	public static boolean isCameraCanUse() {
		// Opening the default camera is the test: if Camera.open throws, the camera counts as
		// unusable; if it opens, it is released at once so other code can open it.
		boolean canUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			canUse = false;
		}
		if (canUse) {

			mCamera.release();
		}
		return canUse;
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		if (sharePlatform != null) { // 分享
			if (sharePlatform.equals("meipai")) {

				Share.meipai(new CallBack() {

					@Override
					public void run(boolean err, Object ret) {
						if (!err) {
							Intent intent = new Intent(ChooseRecordWayActivity.this, ReleasedVideoActivity.class).putExtra("courseId", getIntent().getIntExtra("courseId", 0));
							intent.putExtra("data", (HashMap) ret);
							startActivity(intent);
						}

					}
				});

			}
			// Cleared right after the request is made, so later resumes without a new click do not
			// query Share again.
			sharePlatform = null;
		}

	}
	/**
	 * Null means no share is pending; "meipai" is the only value set in this class.
	 */
	String sharePlatform = null;
}
