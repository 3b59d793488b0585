/*
 * Shows one post and its comments for the id passed in the intent. init inflates a header that
 * holds the author, date, text, counters and an image pager, and adds it to the comment ListView.
 * LoadData then asks UserBLL.dynamic_detail for the post. Its callback fills the header, sizes and
 * feeds the pager, and attaches the comment adapter. That adapter reads the shared comments field
 * each time the list asks for rows, so that field must be set before the adapter is attached.
 */
package com.ixrivex.idolproject.phone;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.uc.ImagePagerAdapter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentDetailActivity extends BaseActivity {
	// 动态的头象
	SimpleDraweeView headerImageView;
	// 名称
	TextView nameTextView;
	// 时间
	TextView dateTextView;
	// 自定义文本
	TextView stateTextView;
	// 图片
	ViewPager imageViewPager;
	// 爱豆回应的数量
	TextView idolCountTextView;
	// 评论数量
	TextView commentCountTextView;

	// 赞的数量
	TextView zanCountTextView;
	ListView listView;

	ImagePagerAdapter pagerAdapter;
	JSONArray comments;
	
	/**
	 * Passed unchanged to dynamic_detail as its cache flag on the first load.
	 */
	Boolean isToCache = false;
	long  dynamicId;
	
	UserBLL _UserBLL;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventdetail);
		hiddenSegmentControll(true);
		setNavigationBarTitle("动态详情");
		setLeftButtonHidder(false);
		_UserBLL = new UserBLL(this);
		
		// The id arrives as a String extra and is parsed here. A missing extra (null) or a
		// non-numeric string makes Long.parseLong throw NumberFormatException. For example, "42"
		// becomes 42L.
		dynamicId = Long.parseLong(getIntent().getStringExtra("dynamicId"));
		
		init();
		LoadData(isToCache);
	}

	void init() {
		listView = (ListView) findViewById(R.id.commentListView);
		View header = LayoutInflater.from(this).inflate(R.layout.row_header_eventdetail, null);
		header.findViewById(R.id.homeDetail_typeOneLinearLayout).setVisibility(View.VISIBLE);
		// The header is added before LoadData sets any adapter. ListView wraps the adapter, so
		// getView positions count only comment rows: position 0 is the first comment, not the
		// header.
		listView.addHeaderView(header);
		headerImageView = (SimpleDraweeView) header.findViewById(R.id.homeDetail_headerImageView);
		nameTextView = (TextView) header.findViewById(R.id.homeDetail_nameTextView);
		dateTextView = (TextView) header.findViewById(R.id.homeDetail_dateTextView);
		stateTextView = (TextView) header.findViewById(R.id.homeDetail_stateTextView);
		imageViewPager = (ViewPager) header.findViewById(R.id.homeDetail_imageViewPager);
		idolCountTextView = (TextView) header.findViewById(R.id.idolCountTextView);
		commentCountTextView = (TextView) header.findViewById(R.id.commentCountTextView);
		zanCountTextView = (TextView) header.findViewById(R.id.zanCountTextView);
	}

	void LoadData(Boolean isToCache) {
		_UserBLL.dynamic_detail(dynamicId, isToCache, new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				// The UI is only updated when there is no error and msgCode is 100000. Any other
				// code leaves the header empty, with no message shown.
				if(isError ==false){
					JSONObject json = (JSONObject)data;
					if(json.optInt("msgCode")==100000){
						JSONObject Data = json.optJSONObject("data");
						JSONObject ownUser = Data.optJSONObject("ownUser");
						comments = Data.optJSONArray("comments");
						JSONArray resources = Data.optJSONArray("resources");
						
						// The pager height comes from the server's "height" value in pixels. If
						// the key is missing, optInt gives 0 and the pager collapses to no height.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								Data.optInt("height"));
						imageViewPager.setLayoutParams(lp);
						
						headerImageView.setImageURI(Uri.parse(Utility
								.getImageUrl50p(ownUser
										.optString("faceSrc"))));
						nameTextView.setText(ownUser.optString("nickName"));
						dateTextView.setText(Data.optString("createDate"));
						stateTextView.setText(Data.optString("content"));
						
						// The pager adapter is only created when there is at least one resource.
						// With none, the pager has no adapter and shows nothing.
						if (resources != null && resources.length() > 0) {
							pagerAdapter = new ImagePagerAdapter(AssignmentDetailActivity.this,
									resources);
							imageViewPager.setAdapter(pagerAdapter);

						}
						

						// The adapter is attached only when comments exist, because getCount calls
						// comments.length(). optJSONArray returns null when "comments" is absent.
						if (comments != null) {
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}

					}
				}
				
				
			}
		});

	}

	/**
	 * Reads the comments field at call time rather than keeping its own copy, so whatever LoadData
	 * last assigned is what the list shows.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = comments.optJSONObject(position);

			Holder holder;
			// Row views are recycled. A new row is inflated and its children cached in a Holder
			// once. Reused rows get the Holder back from the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AssignmentDetailActivity.this).inflate(
						R.layout.row_messagelist, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.name_messageMessage);
				holder.time = (TextView) convertView
						.findViewById(R.id.time_messageMessage);
				holder.text = (TextView) convertView
						.findViewById(R.id.text_messageMessage);
				holder.touxiang = (SimpleDraweeView) convertView
						.findViewById(R.id.touxiang_messageMessage);
				holder.tagImage = (ImageView)convertView.findViewById(R.id.nameTag_messageMessage);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSONObject ownUser = item.optJSONObject("ownUser");
			holder.name.setText(ownUser.optString("nickName"));
			holder.time.setText(item.optString("createDate"));
			holder.text.setText(item.optString("content"));
			holder.touxiang.setImageURI(Uri.parse(Utility
					.getImageUrl50p(ownUser.optString("faceSrc"))));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// Returns null, so row data has to be read from comments by position, as getView does.
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return comments.length();
		}
	};

	/**
	 * Per-row cache of child views. It saves repeating findViewById each time a recycled row is
	 * rebound.
	 */
	public class Holder {
		public TextView name;
		public TextView time;
		public ImageView photo;
		public TextView text;
		public SimpleDraweeView touxiang;
		public ImageView tagImage;
	}
}
