package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.umeng.analytics.MobclickAgent;
import com.vcamera.BaseVcamearActivity;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MediaPreviewActivity extends BaseVcamearActivity implements
		View.OnClickListener {
	private ImageView mRecordThemeImage;
	/** 视频预览 */
	private VideoView mVideoView;
	/** 全局媒体对象 */
	private MediaObject mMediaObject;
	/** 音频播放器 */
	private MediaPlayer mAudioPlayer;
	private int mWindowWidth;
	FrameLayout imageFrameLayout;
	String url;
	String videoPath;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 ExitApplication.getInstance().addActivity(this);
		mMediaObject = (MediaObject) getIntent().getSerializableExtra(
				"extra_media_object");
		if (mMediaObject == null) {
			Toast.makeText(this, R.string.record_read_object_faild,
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mWindowWidth = DeviceUtils.getScreenWidth(this);
			setContentView(R.layout.activity_media_preview);
			mVideoView = (VideoView) findViewById(R.id.record_preview);
			mRecordThemeImage = (ImageView) findViewById(R.id.record_theme_image);
			mVideoView.setOnClickListener(this);
			findViewById(R.id.title_right).setOnClickListener(this);
			imageFrameLayout = (FrameLayout) findViewById(R.id.imageFrameLayout);

			findViewById(R.id.record_layout).getLayoutParams().height = mWindowWidth;

			// 缓存文件夹
			File cacheDir = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) && !isExternalStorageRemovable()) {
				cacheDir = new File(getExternalCacheDir(), "Theme");
			} else {
				cacheDir = new File(getCacheDir(), "Theme");
			}

			videoPath = mMediaObject.getOutputTempVideoPath();
			url = mMediaObject.getOutputVideoThumbPath();
			mRecordThemeImage.setImageBitmap(getVideoThumbnail(mMediaObject.getOutputTempVideoPath(),MediaStore.Images.Thumbnails.MINI_KIND));
			mRecordThemeImage.setOnClickListener(this);
			mVideoView.setVideoPath(mMediaObject.getOutputTempVideoPath());
			mVideoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							imageFrameLayout.setVisibility(View.VISIBLE);
						}
					});

			findViewById(R.id.title_left).setOnClickListener(this);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		case R.id.record_preview:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mAudioPlayer != null) {
					mAudioPlayer.pause();
				}

			} else {
				mVideoView.start();
				if (mAudioPlayer != null) {
					mAudioPlayer.start();
				}
			}
			break;
		case R.id.record_theme_image:
			imageFrameLayout.setVisibility(View.INVISIBLE);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mAudioPlayer != null) {
					mAudioPlayer.pause();
				}
			} else {
				mVideoView.start();
				if (mAudioPlayer != null) {
					mAudioPlayer.start();
				}
			}
			break;
		case R.id.title_right:
			startActivity(new Intent(this, ReleasedVideoActivity.class)
			.putExtra("videopath", videoPath)
			.putExtra("imageUrl", url).putExtra("courseId", getIntent().getIntExtra("courseId", 0)));

			break;
		}
	}

	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		if (DeviceUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return Environment.MEDIA_REMOVED.equals(Environment
				.getExternalStorageState());
	}

	public Bitmap getVideoThumbnail(String videopath,int kind) {// 获取视频第一帧图片
		final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videopath, kind);
		// 取不到缩略图时沿用录制器的封面路径
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		url = saveImage(bitmap);
		return bitmap;
	}

	public String saveImage(Bitmap bitemp) {
		String url = MediaStore.Images.Media.insertImage(getContentResolver(),
				bitemp, "", "");
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File("/sdcard/image.jpg"));
		// 存入图库失败时沿用录制器的封面路径
		String FilePath = url == null ? this.url : getFilePathByContentResolver(Uri.parse(url));
		intent.setData(uri);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		return FilePath;
	}

	private String getFilePathByContentResolver(Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			if (c.getCount() == 1 && c.moveToFirst()) {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}
}
