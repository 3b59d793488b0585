/*
 * Shows a photo received as encoded bytes in the "data" intent extra, flipped vertically when
 * TakingPictureActivity.frontCamera is set. Confirm inserts the bitmap into the system image store
 * and resolves the new entry back to a file path. It appends that path to Bimp.drr and to the
 * "images" JSON array kept in Config. It then routes by the "type" extra: 0 opens
 * ReleasEventActivity2 and exits, 1 broadcasts ACTION_EDITIMAGE with the path and exits, and any
 * other value opens CutPictureActivity. saveImage must run before url is read, since it is what
 * sets url.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.ralnelin.Config;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.picture.Bimp;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPictureActivity extends Activity implements View.OnClickListener {
	public static String ACTION_EDITIMAGE ="ACTION_EDITIMAGE";
	Button confirmButton;
	Button backButton;
	Button filterButton;
	ImageView mypictureImageView;
	Bitmap bitmap;
	String url;
	int type;
	Config config;
/**
 * Replaced by the stored array when Config has an "images" entry, so confirmed paths are appended
 * to earlier ones.
 */
JSONArray images = new JSONArray();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("----------------------", "MyPictureActivity");
		setContentView(R.layout.activity_mypicture);
		ExitApplication.getInstance().addActivity(this);// 添加一个到全局的Activity
														// stack[]
		config = new Config(this);
		if (config.getString("images") != null) {
			images = config.getArray("images");
		}
		 type = getIntent().getIntExtra("type", 0);
		init();
		setOnclikListener();

		// Runs after init so the ImageView exists before the decoded bitmap is set on it.
		setImageBitmap(getImageFormIntent());
	}

	
	private void setOnclikListener() {
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
	}
	private void init() {
		backButton = (Button) findViewById(R.id.backButton);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		filterButton = (Button) findViewById(R.id.filterButton);
		filterButton.setVisibility(View.INVISIBLE);
		mypictureImageView = (ImageView) findViewById(R.id.pictureImageView);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.confirmButton:
			saveImage();
			JSONObject json = new JSONObject();
			try {
				// url was set by the saveImage call just above, so these two steps must stay in
				// this order.
				json.put("imageUrl", url);
				images.put(json);
				config.set("images", images);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (type == 0) {
				startActivity(new Intent(MyPictureActivity.this,
						ReleasEventActivity2.class).putExtra("url", url));
				ExitApplication.getInstance().exit();
			} else if (type == 1) {
				Intent intent = new Intent(ACTION_EDITIMAGE);
				intent.putExtra("imageUrl", url);
				sendBroadcast(intent);
				 ExitApplication.getInstance().exit();
			} else {
				startActivity(new Intent(MyPictureActivity.this,
						CutPictureActivity.class).putExtra("imageUrl", url).putExtra("type", type));
			}
			break;

		}
	}
	public byte[] getImageFormIntent() {
		return getIntent().getExtras().getByteArray("data");
	}

	/**
	 * 将字节数组转换成图片
	 */
	private Bitmap byte2Bitmap() {
		byte[] data = getImageFormIntent();
		return BitmapFactory.decodeByteArray(data, 0, data.length);

	}

	public void setImageBitmap(byte[] data) {
		bitmap = convertBmp(BitmapFactory.decodeByteArray(data, 0, data.length));
		mypictureImageView.setImageBitmap(bitmap);
	}

	/**
	 * 从左上角截取正方形区域
	 * */
	public static Bitmap ImageCrop(Bitmap bitmap) {

		int w = bitmap.getWidth(); // 得到图片的宽，高

		int h = bitmap.getHeight();

		// The side of the square is the shorter side: an 800x600 bitmap gives 600, so the top-left
		// 600x600 is kept.
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

		return Bitmap.createBitmap(bitmap, 0, 0, wh, wh, null, false);

	}
	public Bitmap convertBmp(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		Matrix matrix = new Matrix();
		if(TakingPictureActivity.frontCamera){
			// A y scale of -1 mirrors the image top to bottom; createBitmap then yields a copy of
			// the same width and height.
			matrix.postScale(1, -1); // 镜像垂直翻转
		}

		// 创建新的图片
		return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true); }
	/**
	 * 保存图片到图片库
	 */
	public void saveImage() {

		// insertImage returns a content URI string for the new entry, which is resolved to a file
		// path below.
		String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "",
				"");
		Log.e("---------------------", bitmap.getWidth() + " "
				+ bitmap.getHeight());

		// 发送广播通知更新图库，这样系统图库可以找到这张图片
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File("/sdcard/image.jpg"));
		this.url = getFilePathByContentResolver(Uri.parse(url));
		// Bimp.drr is reached through the class, so the path is added to a list shared beyond this
		// activity.
		Bimp.drr.add(this.url);
		intent.setData(uri);
		sendBroadcast(intent);
	}

	
	/**
	 * Reads the DATA column for a content URI. It returns null for a null URI, for any row count
	 * other than one, or on a read error. It throws only when the resolver gives no cursor.
	 */
	private String getFilePathByContentResolver( Uri uri) {
        String filePath  = null;
        if (null == uri) {
            return filePath;
        }
      Cursor c = getContentResolver().query(uri, new String[] {
            MediaStore.Images.Media.DATA  }, null, null, null);
      if (c == null) {
        throw new IllegalArgumentException(
            "Query on " + uri + " returns null result.");
      }
      try {
        if ((c.getCount() != 1) || !c.moveToFirst()) {
        } else {
          filePath = c.getString(
              c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
        // Runs on every path once a cursor exists, including after a caught read error.
        c.close();
      }
      return filePath;
    }

}
