/*
 * Reads and writes bitmaps under the SDPATH folder on external storage. It saves as JPEG at
 * quality 90, decodes in two passes (bounds first, then pixels at a chosen sample size), and
 * deletes the folder's files.
 */
package com.ixrivex.idolproject.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** 临时图片目录 SDPATH 下的读写 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/idolproject/";

	/** 存为 SDPATH + name + ".JPEG" */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(SDPATH + name + ".JPEG");
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 缩小到约 480x800 以内读取，读不了为 null */
	public static Bitmap getSmallBitmap(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(path, options);
			options.inSampleSize = 1;
			// Doubles the sample size while one more halving would keep both sides at or above
			// 480x800. A 1080x1920 image stops at 2, giving 540x960.
			while (options.outWidth / (options.inSampleSize * 2) >= 480
					&& options.outHeight / (options.inSampleSize * 2) >= 800)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			return decode(path, options);
		} catch (IOException e) {
			return null;
		}
	}

	static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		// listFiles returns null when the folder is missing, and then the loop ends at once.
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}
}
