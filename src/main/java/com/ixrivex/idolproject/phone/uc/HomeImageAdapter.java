/*
 * A text-only list adapter for the same post JSON: each row_eventlist row shows the poster's
 * nickname, the raw createDate string, the content, and the bean, comment and like counts exactly
 * as stored, with no formatting or click handling. Views are looked up once per inflated row and
 * cached in a ViewHolder tag; on every bind, a recycled row has all six texts overwritten.
 */
package com.ixrivex.idolproject.phone.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrivex.idolproject.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeImageAdapter extends BaseAdapter {
	JSONArray datas;
	Context context;

	public HomeImageAdapter(Context context, JSONArray datas) {
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		JSONObject item = datas.optJSONObject(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_eventlist, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			viewHolder.stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
			viewHolder.idolCountTextView = (TextView) convertView.findViewById(R.id.idolCountTextView);
			viewHolder.commentCountTextView = (TextView) convertView.findViewById(R.id.commentCountTextView);
			viewHolder.zanCountTextView = (TextView) convertView.findViewById(R.id.zanCountTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameTextView.setText(item.optJSONObject("ownUser").optString("nickName"));
		viewHolder.dateTextView.setText(item.optString("createDate"));
		viewHolder.stateTextView.setText(item.optString("content"));
		// Counts go through optString, so a missing key gives empty text and zero shows as "0".
		viewHolder.idolCountTextView.setText(item.optString("amount"));
		viewHolder.commentCountTextView.setText(item.optString("commentsCount"));
		viewHolder.zanCountTextView.setText(item.optString("likeCount"));

		return convertView;
	}

	private class ViewHolder {
		public TextView nameTextView;
		public TextView dateTextView;
		public TextView stateTextView;
		public TextView idolCountTextView;
		public TextView commentCountTextView;
		public TextView zanCountTextView;

	}

}
