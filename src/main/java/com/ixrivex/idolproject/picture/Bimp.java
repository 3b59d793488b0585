/*
 * Holds the current selection in shared static lists and decodes an image scaled down by a power
 * of two.
 */
package com.ixrivex.idolproject.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 当前选中的图片：drr 原图路径，thubmp 同序的缩略图路径 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<String> drr = new ArrayList<String>();
	public static ArrayList<String> thubmp = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** 按边长不超过 1000 缩小读取 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		FileUtils.decode(path, options);
		int i = 0;
		// Halves both sides until neither exceeds 1000. A 4000x3000 image stops at i=2 and samples
		// by 4, giving 1000x750.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000)
			i++;
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		return FileUtils.decode(path, options);
	}
}
