/*
 * Static helpers used across screens: the server base URL, Qiniu thumbnail URLs, relative-time
 * labels, scaled heights, and add, remove and lookup of user ids in the JSON list of followed
 * users.
 */
package com.ixrivex.idolproject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

import cn.ralnelin.String_;

public class Utility {

	/** 服务器地址，以 "/" 结尾；CheckVersionUtil 可改写 */
	public static String SERVICE_URL = System.getProperty("idol.server", "http://localhost:8765/");

	/** 七牛图片缩略图 */
	public static String getImageUrl50p(String url) {
		// Null or empty input is returned as is; otherwise the thumbnail query is appended.
		return String_.isEmpty(url) ? url : url + "?imageMogr2/thumbnail/!50p";
	}

	public static String getImageUrl70p(String url) {
		return String_.isEmpty(url) ? url : url + "?imageMogr2/thumbnail/!70p";
	}

	/** 服务器时间 yyyy-MM-dd'T'HH:mm:ss 转为 “刚刚 / N分钟前 / N小时前 / N天前 / yyyy-MM-dd” */
	public static String getDateInfo(String date) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
		} catch (ParseException e) {
			// Text that does not match the pattern is shown unchanged.
			return date;
		}
		// Example: 90 minutes ago gives "1小时前", and 3000 minutes gives 3000 / 1440 = "2天前". From
		// 43200 minutes (30 days) on, the plain date is shown. A future time gives negative
		// minutes and so "刚刚".
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/** 按 width:height 的比例求 newWidth 对应的高 */
	public static int getHeight(int width, int height, int newWidth) {
		// Multiplies first so integer division loses less: getHeight(1080, 720, 540) = 540 * 720 /
		// 1080 = 360. A width of 0 throws ArithmeticException.
		return newWidth * height / width;
	}

	/** focused：关注的用户 id 列表（Config "focused"），可为 null */
	public static boolean isFocused(JSONArray focused, long userId) {
		for (int i = 0; focused != null && i < focused.length(); i++)
			if (focused.optLong(i) == userId)
				return true;
		return false;
	}

	public static JSONArray addFocusedUer(JSONArray focused, long userId) {
		// Appends to and returns the same array and does not check for duplicates, so adding twice
		// stores the id twice.
		if (focused == null)
			focused = new JSONArray();
		focused.put(userId);
		return focused;
	}

	public static JSONArray removeFocusedUer(JSONArray focused, long userId) {
		if (focused == null)
			return new JSONArray();
		// Walks backwards so that removing an entry does not shift the next one past the index;
		// every copy of the id is removed.
		for (int i = focused.length() - 1; i >= 0; i--)
			if (focused.optLong(i) == userId)
				focused.remove(i);
		return focused;
	}
}
