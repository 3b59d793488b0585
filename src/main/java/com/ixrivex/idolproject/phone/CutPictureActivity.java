/*
 * Lets the user crop a picture and hands the path of the cropped file to other screens. onCreate
 * loads a reduced bitmap from the "imageUrl" extra into ClipImageLayout. OK clips the image, saves
 * it under a name built from type and IMAGE, broadcasts the saved path locally and closes the
 * registered activities. Cancel only finishes this screen, and onDestroy recycles the loaded
 * bitmap.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.uc.ClipImageLayout;
import com.ixrivex.idolproject.picture.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * @describe (截图)
 */
public class CutPictureActivity extends Activity {

	/**
	 * Used as the suffix of the saved file name, so each type writes its own file.
	 */
	public static String IMAGE = "IMAGE";
	private ClipImageLayout mClipImageLayout;
	private final String ACTION_BACKGRPUND = "背景图片";
	private final String ACTION_HEADER = "头像";
	int type;
	String imageUrl;
	Bitmap photo;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutpicture);
		ExitApplication.getInstance().addActivity(this);
		// type defaults to 0, which, like every value other than 3, selects the header action.
		type = getIntent().getIntExtra("type", 0);
		imageUrl = getIntent().getStringExtra("imageUrl");

		mClipImageLayout = (ClipImageLayout)findViewById(R.id.id_clipImageLayout);

		// If loading fails, the stack trace is printed and photo stays null, which the null check
		// in onDestroy covers.
		try {
			photo = FileUtils.getSmallBitmap(imageUrl);
			mClipImageLayout.setImageBitmap(photo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cancleButton = (Button)findViewById(R.id.cancleButton);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bitmap bitmap = mClipImageLayout.clip();
				FileUtils.saveBitmap(bitmap, type + IMAGE);
				bitmap.recycle();
				// Built from the same type + IMAGE name passed to saveBitmap. For example, type 3
				// gives SDPATH + "3IMAGE.JPEG", and the two names must stay in step so receivers
				// find the file.
				String clipImageUrl = FileUtils.SDPATH + type + IMAGE + ".JPEG";
				Intent intent;
				if (type == 3)
					intent = new Intent(ACTION_BACKGRPUND);
				else
					intent = new Intent(ACTION_HEADER);
				intent.putExtra("imageUrl", clipImageUrl);
				LocalBroadcastManager.getInstance(CutPictureActivity.this).sendBroadcast(intent);
				ExitApplication.getInstance().exit();
			}
		});
	}

	/**
	 * Inserts the bitmap into the system media store and returns its file path, or null when
	 * insertImage returns null.
	 */
	public String saveImage(Bitmap bitmap) {
		// 保存到系统媒体库
		String url = MediaStore.Images.Media.insertImage(getContentResolver(),
				bitmap, "", "");

		// 通知媒体库更新：
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");

		Uri uri = Uri.fromFile(new File("/sdcard/image.jpg"));
		String filePath = getFilePathByContentResolver(url == null ? null : Uri.parse(url));
		intent.setData(uri);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		return filePath;
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photo != null && !photo.isRecycled()) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * Returns null for a null uri, or when the query does not yield exactly one row. A null cursor
	 * throws IllegalArgumentException, and the cursor is closed in every case.
	 */
	private String getFilePathByContentResolver(Uri uri) {
		if (null == uri) {
			return null;
		}
		Cursor c =
				getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException(
					"Query on " + uri + " returns null result.");
		}
		try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {

			} else {
				filePath =
						c.getString(
								c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
						);
			}
		} finally {
			c.close();
		}
		return filePath;
	}

	Button cancleButton;
	Button okButton;
}
