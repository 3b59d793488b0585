/*
 * Reads and writes image files in the app's folder under external storage, and reads text
 * resources from the APK assets. saveImage and loadImage share the folder named by getCachDir and
 * key images by file name; AJAX.getImage uses saveImage for the disk copy of downloaded images.
 * loadString reads an asset named name.ext into one string, and loadJSON and loadJSONs pass that
 * text to JSON.parse or JSON.parses.
 */
package cn.ralnelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class File {
	/** 手机内存获取的最大值 */
	int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	/** Context */
	Context _context;
	Dialog Dialog;
	public static String COOKIE;

	public File(Context context) {
		_context = context;
		Dialog = new Dialog(_context);
	}

	/**
	 * 获取缓存文件夹
	 */
	public String getCachDir() {
		// The path is built from the external storage root; for example, a root of /sdcard gives
		// /sdcard/Android/data/<package>/cache.
		return String.format("%1$s%2$s%3$s%4$s%5$s%6$s%7$s%8$s%9$s", Environment
				.getExternalStorageDirectory(), java.io.File.separator,
				"Android", java.io.File.separator, "data",
				java.io.File.separator, _context.getPackageName(),
				java.io.File.separator, "cache");
	}

	/**
	 * 判断指定的文件是否存在
	 */
	public Boolean isExists(String fileName) {
		java.io.File file = new java.io.File(getCachDir(), fileName);
		return file.exists();
	}

	public void saveImage(Bitmap bm, String fileName) {
		// The folder must exist before the file can be created or opened for writing.
		createCachDir();
		// Create File.
		java.io.File imageFile = new java.io.File(getCachDir(), fileName);
		// Create file if missing.
		if (!imageFile.exists())
			try {
				// A failure here is ignored; the FileOutputStream below creates the file anyway or
				// throws.
				imageFile.createNewFile();
			} catch (IOException ex) {

			}
		// Save Image.
		try {
			// Stream.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(imageFile));
			// Save.
			if (fileName.endsWith("jpg"))
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			else if (fileName.endsWith("png"))
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			// Reset.
			try {
				// A name that ends in neither jpg nor png gets no compressed data, which leaves an
				// empty file. flush sits inside try so that close still runs if flush fails.
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException ex) {
			new Dialog(_context).warning(ex);
		}
	}

	/**
	 * 创建缓存文件夹
	 */
	public void createCachDir() {
		java.io.File file = new java.io.File(getCachDir());
		// 判断文件夹是否存在，如果不存在则创建文件夹
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	static String SDPATH() {
		return Environment.getExternalStorageDirectory() + "/";
	}

	public JSONObject loadJSON(String name) {
		String string = loadString(name, "json");
		return String_.isEmpty(string) ? null : JSON.parse(string);
	}

	public JSONArray loadJSONs(String name) {
		String string = loadString(name, "json");
		return String_.isEmpty(string) ? null : JSON.parses(string);
	}

	public String loadString(String name) {
		return loadString(name, "txt");
	}

	/**
	 * readLine drops line terminators, so lines are joined with nothing between them; for example,
	 * "a" and "b" become "ab". A missing asset ends in a silent warning and null.
	 */
	String loadString(String name, String ext) {
		try {
			// Object.
			StringBuffer RESULT = new StringBuffer();
			// Stream.
			InputStream stream = _context.getResources().getAssets()
					.open(String.format("%1s.%2s", name, ext));
			InputStreamReader streamReader = new InputStreamReader(stream);
			BufferedReader bufferedReader = new BufferedReader(streamReader);
			// Read.
			String temp;
			while ((temp = bufferedReader.readLine()) != null)
				RESULT.append(temp);

			// Reset.
			bufferedReader.close();
			streamReader.close();
			stream.close();
			// Return.
			return RESULT.toString();
		} catch (IOException ex) {
			Dialog.warning(true, ex);
		}

		return null;
	}

	/**
	 * 载入image方法 name 待载入图片的文件名 isMini 是否载入缩小的图片
	 */
	public Bitmap loadImage(String name, boolean isMini) {
		Bitmap bitmap = null;
		try {
			// Stream.
			FileInputStream stream = new FileInputStream(new java.io.File(
					new java.io.File(getCachDir()), name));

			// When isMini is set, inSampleSize 2 halves each dimension, so an 800x600 file decodes
			// to 400x300. A missing file returns null after a silent warning.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			if (isMini)
				options.inSampleSize = 2;

			// Bitmap.
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			// Reset.
			stream.close();
		} catch (IOException ex) {
			Dialog.warning(true, ex);
		}
		// Return.
		return bitmap;
	}
}
