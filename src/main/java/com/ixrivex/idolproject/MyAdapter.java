/*
 * Binds image file names from one directory into grid cells and tracks a selection capped at
 * maxCount. Each bind first sets placeholder images, then loads the file at the directory path
 * plus "/" plus the name. Tapping a cell toggles that full path in mSelectedImage: selected images
 * are dimmed, and a toast reports the cap when it is reached. Because a holder's views can be
 * reused for another item, convert clears the dim filter and then reapplies the selected look on
 * every bind.
 */
package com.ixrivex.idolproject;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ralnelin.Dialog;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {

	Context context;
	private String mDirPath;
    /**
     * Stores full paths (directory plus name), not bare names, so contains and remove must build
     * the same joined string.
     */
    public ArrayList<String> mSelectedImage = new ArrayList<String>();
    private int maxCount;
    Dialog dialog;
	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath,int maxCount) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		this.mDirPath = dirPath;
		this.maxCount = maxCount;
		dialog = new Dialog(context);
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		helper.setImageResource(R.id.id_item_image,
				R.drawable.pictures_no);

		helper.setImageResource(R.id.id_item_select, R.drawable.picture_unselected);
		
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);
		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView	mSelect = helper.getView(R.id.id_item_select);

		// Cleared first so a reused view does not keep the dimming of the item it showed before.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				Log.e("maxCount", maxCount+"");
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else if(mSelectedImage.size() < maxCount){

					mSelectedImage.add(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));
				}else {
					// Reached only for an unselected item while the list already holds maxCount
					// paths, e.g. maxCount 9 with 9 selected.
					dialog.centerToast(String.format("最多只能选择%s张图片", maxCount));
				}
			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			// Restores the selected look for items chosen earlier, since the tap listener only
			// updates views at tap time.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}

}
