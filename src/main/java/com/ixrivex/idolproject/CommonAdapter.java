/*
 * Generic BaseAdapter over a List: it inflates one row layout, caches a ViewHolder in each row's
 * tag, and hands the holder plus the item to the subclass's convert. Rows recycled by the list
 * reuse both the view and its holder.
 */
package com.ixrivex.idolproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** 列表适配器：每行由 itemLayoutId 生成，子类在 convert 里填一行 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes the caller makes to the list appear after
	 * notifyDataSetChanged.
	 */
	private List<T> mDatas;
	private int itemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.context = context;
		this.mDatas = mDatas;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; the parent still
			// supplies the layout params.
			convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
			// The holder is created once per inflated row and found again through the tag on
			// reuse.
			convertView.setTag(new ViewHolder(convertView));
		}
		convert((ViewHolder) convertView.getTag(), getItem(position));
		return convertView;
	}

	/**
	 * Runs for every row display, recycled rows included, so it must set every field it touches.
	 */
	public abstract void convert(ViewHolder helper, T item);
}
