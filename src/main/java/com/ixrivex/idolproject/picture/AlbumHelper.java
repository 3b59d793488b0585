/*
 * Queries MediaStore for external images, newest first, and groups them into ImageBucket objects
 * by bucket display name; each ImageItem gets the id, path and size, and reuses the path as its
 * thumbnail. One shared instance holds the ContentResolver, which init must set before
 * getImagesBucketList runs.
 */
package com.ixrivex.idolproject.picture;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 从 MediaStore 读设备里的图片，按相册分组 */
public class AlbumHelper {
	static AlbumHelper instance;
	ContentResolver cr;

	public static AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/** 相册列表，图片新的在前 */
	public List<ImageBucket> getImagesBucketList() {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		// The loop reads columns by index: 0 id, 1 data path, 2 bucket name, 3 size. Reordering
		// this array shifts every getter below.
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cur != null && cur.moveToNext()) {
			// A missing bucket name becomes the string "null", so all such images share one
			// bucket.
			String name = String.valueOf(cur.getString(2));
			ImageBucket bucket = buckets.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cur.getString(0);
			item.imagePath = cur.getString(1);
			item.thumbnailPath = item.imagePath;
			item.imageSize = cur.getLong(3);
			bucket.imageList.add(item);
			bucket.count++;
		}
		if (cur != null)
			cur.close();
		// The LinkedHashMap keeps buckets in first-seen order, so the bucket holding the newest
		// image comes first.
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
