/*
 * Binds image items to grid cells, each with a thumbnail and a selected mark, and toggles
 * selection when the image is tapped. Selection lives in two places: each ImageItem's isSelected
 * flag and map, which is keyed by image path in tap order. After each accepted tap the new count
 * goes to the callback, and the tap is forwarded to the grid's own item click.
 */
package com.ixrivex.idolproject.picture;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 相册里的图片，点一下选中或取消（最多 maxcount 张），map 按选中顺序存放 */
public class ImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	Activity act;
	List<ImageItem> dataList;
	int maxcount;
	TextCallback textcallback;
	public Map<String, ImageItem> map = new LinkedHashMap<String, ImageItem>();

	public ImageGridAdapter(Activity act, List<ImageItem> list, int maxcount) {
		this.act = act;
		dataList = list;
		this.maxcount = maxcount;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null)
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		final View cell = convertView;
		final ImageItem item = dataList.get(position);
		ImageView image = (ImageView) cell.findViewById(R.id.image);
		// The thumbnail is decoded synchronously on every bind. It is null when the file cannot be
		// read.
		image.setImageBitmap(FileUtils.getSmallBitmap(item.thumbnailPath));
		((ImageView) cell.findViewById(R.id.isselected)).setImageResource(
				item.isSelected ? R.drawable.pictures_selected : R.drawable.picture_unselected);
		// 先改选中状态，再交给 GridView 的点击
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imagePath);
				} else if (map.size() < maxcount) {
					item.isSelected = true;
					map.put(item.imagePath, item);
				} else {
					// At the limit a toast shows and the method returns, so neither the callback
					// nor the grid's item click runs.
					new Dialog(act).centerToast(String.format("最多只能选择%s张图片", maxcount));
					return;
				}
				if (textcallback != null)
					textcallback.onListen(map.size());
				((AdapterView<?>) parent).performItemClick(cell, position, position);
			}
		});
		return cell;
	}
}
