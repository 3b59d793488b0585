/*
 * Per-row helper for CommonAdapter that looks up child views by id in the row it was built with,
 * and sets image resources or loads a local image file into an ImageView.
 */
package com.ixrivex.idolproject;

import android.view.View;
import android.widget.ImageView;

import com.ixrivex.idolproject.phone.uc.ImageLoader;

/** CommonAdapter 的一行 */
public class ViewHolder {
	private View convertView;

	ViewHolder(View convertView) {
		this.convertView = convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		return (T) convertView.findViewById(viewId);
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/** 异步读取本地图片文件 */
	public void setImageByUrl(int viewId, String filePath) {
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(filePath, (ImageView) getView(viewId));
	}
}
