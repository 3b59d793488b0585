/*
 * Binds a JSONArray of feed entries to list rows. Each row shows the author, date, text and
 * counters, plus either an image pager with a thumbnail strip or a video with a cover image,
 * chosen by the entry's "type". getView inflates row_eventlist only for a new row, keeps its child
 * views in a ViewHolder stored as the view tag, and on every bind resets the video state and
 * rewires click listeners that capture that entry. Clicks like the entry through UserBLL, open
 * FeedCoinDialog or MenuDialog, share through the shared Umeng controller, or start the profile,
 * player and detail activities. A delete choice is sent as a broadcast with the CANCEL action.
 */
package com.ixrivex.idolproject.phone.uc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.AppIdConfig;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.EventDetailActivity;
import com.ixrivex.idolproject.phone.MainActivity;
import com.ixrivex.idolproject.phone.PlayVideoActivity;
import com.ixrivex.idolproject.phone.ReportActivity;
import com.ixrivex.idolproject.phone.StudentHomeActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter3 extends BaseAdapter {
	
	/**
	 * Sends the like request when the like area of a row is clicked.
	 */
	UserBLL _UserBLL;
	
	/**
	 * Action of the broadcast sent when the third menu entry is picked; the intent carries the
	 * entry id and the row position.
	 */
	private final String ACTION_CANCEL = "CANCEL";
	
	/**
	 * Compared with the entry's "type"; type 1 has no branch of its own in getView, so it falls to
	 * the case that hides both media sections.
	 */
	public static final int DYNAMIC_TYPE_IMAGE = 0;
	public static final int DYNAMIC_TYPE_VOICE = 1;
	public static final int DYNAMIC_TYPE_VEDIO = 2;
	/**
	 * Set in the constructor from a MainActivity's windowWidth; it scales the media height and the
	 * thumbnail sizes.
	 */
	int windowWidth;
	int duration;
	int likeCount;
	
	JSONArray datas;
	Context context;
	
	Config config;
	/**
	 * Two or three menu labels, set by the constructor's reportType; the index picked in
	 * MenuDialog is matched against this order.
	 */
	String[] menus ;
	
	Boolean isAdded = false;
	
	/**
	 * One share controller per adapter, shared by every row; each share click overwrites its
	 * content and image before opening the panel.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Replaces the array that getCount and getView read; it does not call notifyDataSetChanged, so
	 * the list changes only when that is called or the list lays out again.
	 */
	public void setHomeAdapter(JSONArray datas){
		this.datas = datas;
	}
	
	public HomeAdapter3(Context context, JSONArray datas,int reportType) {
		
		this.datas = datas;
		this.context = context;
		config=new Config(context);
		_UserBLL = new UserBLL(context);
		windowWidth = new MainActivity().windowWidth;
		
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		// reportType 0 gives report and share only; any other value adds a third entry, which
		// leads to the CANCEL broadcast.
		if(reportType==0)
			menus = new String[]{"举报","分享"};
		else
			menus = new String[]{"举报","分享","删除"};
	}

	@Override
	public int getCount() {
		// A null array throws NullPointerException here, so the adapter needs an array from the
		// start.
		return datas.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null for an index out of range or an element that is not an object.
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable when entries are added or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Missing keys read as 0 through optInt, so an entry without "type" binds as an image
		// entry.
		final JSONObject item = datas.optJSONObject(position);
		final int height = item.optInt("height");
		final int type = item.optInt("type");
		final int itemPosition = position;
		// Height is stored for a 320-wide layout and scaled to the window; e.g. windowWidth 720
		// and height 240 give 720*240/320 = 540. Multiplying first keeps precision before the
		// integer division truncates.
		int thisHeight = windowWidth * height / 320;
		
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_eventlist, null);
			viewHolder = new ViewHolder();
			// 图片
			viewHolder.imageViewPager = (ViewPager) convertView
					.findViewById(R.id.imageViewPager);
			viewHolder.photoLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.photoLinearLayout);
			viewHolder.photoCountTextView=(TextView)convertView.findViewById(R.id.photoCountTextView);
			// Each entry is expected to carry a "resources" array, since length() is called on it
			// directly here and in the branches below.
			viewHolder.photoCountTextView.setText(String.format("共%s张", item.optJSONArray("resources").length()));
			viewHolder.imageViewPager.setAdapter(new ImagePagerAdapter(context, item.optJSONArray("resources")));
			// 头像
			viewHolder.headerImageView = (SimpleDraweeView) convertView
					.findViewById(R.id.headerImageView);
			// 姓名
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);

			viewHolder.dateTextView = (TextView) convertView
					.findViewById(R.id.dateTextView);
			// 更多
			viewHolder.moreImageButton = (ImageButton) convertView
					.findViewById(R.id.moreImageButton);
			viewHolder.stateTextView = (TextView) convertView
					.findViewById(R.id.stateTextView);
			viewHolder.idolCountTextView = (TextView) convertView
					.findViewById(R.id.idolCountTextView);
			viewHolder.commentCountTextView = (TextView) convertView
					.findViewById(R.id.commentCountTextView);
			// 赞
			viewHolder.zanCountTextView = (TextView) convertView
					.findViewById(R.id.zanCountTextView);
			
			viewHolder.typeOneLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.typeOneLinearLayout);
			
			viewHolder.videoImageView = (SimpleDraweeView) convertView.findViewById(R.id.videoImageView);
			//视频布局
			viewHolder.typeTwoLayout = (FrameLayout) convertView.findViewById(R.id.typeTwoLayout);
			//视频前面那层布局
			viewHolder.videoImageViewFragment = (FrameLayout) convertView.findViewById(R.id.videoImageViewFragment);
			viewHolder.likeImageView =(ImageView)convertView.findViewById(R.id.likeImageView);
			
			viewHolder.idolLinearLayout = (LinearLayout)convertView.findViewById(R.id.idolLinearLayout);
			//评论
			viewHolder.commentLinearLayout = (LinearLayout)convertView.findViewById(R.id.commentLinearLayout);
			viewHolder.likeLinearLayout = (LinearLayout)convertView.findViewById(R.id.likeLinearLayout);
			viewHolder.toDetailLinearLayout =(LinearLayout)convertView.findViewById(R.id.toDetailLinearLayout);
			//视频布局
			viewHolder.ideoImageViewLinearLayout =(LinearLayout)convertView.findViewById(R.id.ideoImageViewLinearLayout);
			
			// The holder goes in the tag so a recycled row skips every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row drops the previous item's video view, which releases its player, and
		// shows the cover again.
		viewHolder.typeTwoLayout.removeView(viewHolder.videoView);
		viewHolder.videoImageViewFragment.setVisibility(View.VISIBLE);

		if (type == DYNAMIC_TYPE_IMAGE) {
			// The pager takes the full width and the scaled height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, thisHeight);
			viewHolder.imageViewPager.setLayoutParams(lp);
			viewHolder.typeOneLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.imageViewPager.setAdapter(new ImagePagerAdapter(context, item.optJSONArray("resources")));
			// Image rows hide the video section, video rows hide the image section further
			// down, and other rows hide both, so a reused row shows at most one of them.
			viewHolder.typeTwoLayout.setVisibility(View.GONE);
			// The count label and the strip are cleared on every bind so a recycled row never
			// keeps the previous entry's thumbnails.
			viewHolder.photoCountTextView.setVisibility(View.GONE);
			viewHolder.photoLinearLayout.removeAllViews();
			// Only entries with two or more images get the count and the strip; a single image
			// shows just the pager.
			if (item.optJSONArray("resources").length() > 1) {
				viewHolder.photoCountTextView.setVisibility(View.VISIBLE);
				viewHolder.photoCountTextView.setText(String.format("共%s张", item
						.optJSONArray("resources").length()));
				for (int i = 0; i < item.optJSONArray("resources").length(); i++) {
					String imageUrl = item.optJSONArray("resources")
							.optJSONObject(i).optString("source");
					SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater
							.from(context).inflate(R.layout.simpledrawees, null);
					// Three thumbnails fit the width: for windowWidth 720 each is (690)/3 - 7 =
					// 223 wide and 240 - 10 = 230 high, and with 10-pixel left margins on all but
					// the first they take 689 pixels.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							(windowWidth - 30) / 3 - 7, windowWidth / 3 - 10);
					if (i != 0)
						lp1.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp1);
					if (!String_.isEmpty(imageUrl)) {
						imageView.setImageURI(Uri.parse(imageUrl));
					}
					final int index = i;
					final ViewHolder holder = viewHolder;
					// A thumbnail click turns the pager to the same index.
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.imageViewPager.setCurrentItem(index);
						}
					});
					viewHolder.photoLinearLayout.addView(imageView);
				}
			}
		} else if (type == DYNAMIC_TYPE_VEDIO) {
			final ViewHolder holder = viewHolder;
			// The same LayoutParams object is given to the video section and to the video view
			// below.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, thisHeight);
			viewHolder.typeTwoLayout.setVisibility(View.VISIBLE);
			viewHolder.typeTwoLayout.setLayoutParams(lp1);
			// The cover is set only when a first resource with a non-empty source exists;
			// otherwise the cover view keeps the image it last showed.
			if(item.optJSONArray("resources").optJSONObject(0)!=null){
					if(!String_.isEmpty(item.optJSONArray("resources").optJSONObject(0).optString("source")))
						viewHolder.videoImageView
						.setImageURI(Uri.parse(item.optJSONArray("resources")
								.optJSONObject(0).optString("source")));
				}
		
			// A new video view is made on every bind. It only joins the layout when playback
			// starts, and leaves it when the row is bound again.
			final MyVideoView  video = (MyVideoView) LayoutInflater
						.from(context).inflate(R.layout.myvideoview, null);
			viewHolder.videoView = video;
			video.setLayoutParams(lp1);
			// Each video entry needs a "video" object, since optString is called on it directly.
			video.setVideoURI(Uri.parse(item.optJSONObject("video").optString("source")));
			
			viewHolder.ideoImageViewLinearLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					// Entries with usedAssignment true play in PlayVideoActivity with the url
					// extra; the others toggle inline playback in the row.
					if(item.optBoolean("usedAssignment")){
						context.startActivity(new Intent(context,PlayVideoActivity.class)
							.putExtra("url",item.optJSONObject("video").optString("source")));
					}else{
						// Stopping brings the cover layer back over the frame.
						if(video.isPlaying()){
							video.stopPlayback();
							holder.videoImageViewFragment.setVisibility(View.VISIBLE);
							Log.e("isPalying","true");
						}
						else{
							Log.e("isPalying","false");
							// Index 0 puts the video under the cover layer in the frame, so the
							// cover still draws on top until it is made invisible below. A video
							// still there from a stopped or finished play is added anew.
							holder.typeTwoLayout.removeView(video);
							holder.typeTwoLayout.addView(video,0);
							video.start();
							holder.videoImageViewFragment.setVisibility(View.INVISIBLE);
							// The surface is fixed to the size the view already has.
							video.getHolder().setFixedSize(video.getWidth(), video.getHeight());
						}
					}
				}
			});
			
			
			
			// A video row hides the image section.
			viewHolder.typeOneLinearLayout.setVisibility(View.GONE);
		} else {
			viewHolder.typeOneLinearLayout.setVisibility(View.GONE);
			viewHolder.typeTwoLayout.setVisibility(View.GONE);
		}
		// The icon comes from the entry's "likeed" flag on each bind.
		if(item.optBoolean("likeed"))
			viewHolder.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
		else
			viewHolder.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_like);
		
		final ViewHolder holder = viewHolder;
		viewHolder.likeLinearLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The callback data is a JSONObject whose "data" is the new like count, or
						// -1 when the user has already liked it. Only the views change; the
						// entry's "likeed" and "likeCount" are not updated, so a later bind shows
						// the old values.
						_UserBLL.dynamic_like(item.optLong("id"),
								new CallBack() {
									
									@Override
									public void run(boolean isError, Object data) {
										if (!isError) {
											int count = ((JSONObject)data).optInt("data");
											if (count == -1) {
												new Dialog(context)
														.centerToast("已经赞过了");
											} else {
												holder.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
												holder.zanCountTextView
														.setText(count+"");
											}
										}

									}
								});
						
						
						
					}
				});
		
		
		// The avatar is set only when faceSrc is non-empty, so a recycled row without one keeps
		// the last avatar. Each entry needs an "ownUser" object.
		if (!String_.isEmpty(item.optJSONObject("ownUser").optString("faceSrc")))
			viewHolder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl70p(item
					.optJSONObject("ownUser").optString("faceSrc"))));
		viewHolder.headerImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,StudentHomeActivity.class)
				.putExtra("userid", item.optLong("ownUserId")));
			}
		});
		

		viewHolder.nameTextView.setText(item.optJSONObject("ownUser").optString(
				"nickName"));
		
		// A failure in getDateInfo is caught, and the date view then keeps its previous text.
		try {
			String d = item
					.optString("createDate");
			System.out.println(d);
			viewHolder.dateTextView.setText(Utility
					.getDateInfo(d));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		viewHolder.stateTextView.setText(item.optString("content"));
		
		// A positive amount shows the number; zero or a missing value shows the label instead.
		if(item.optInt("amount")>0)
			viewHolder.idolCountTextView.setText(item.optInt("amount")+"");
		else
			viewHolder.idolCountTextView.setText("喂豆");
		
		viewHolder.idolLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The signed-in id is read from Config and parsed; a non-numeric value throws
				// NumberFormatException. Feeding coins to one's own entry only shows a toast.
				long userId = Long.parseLong(config.getString("userId")) ;
				long dynamic_userId = item.optLong("ownUserId");
				long dynamicId = item.optLong("id");
				if(userId!=dynamic_userId){
					final FeedCoinDialog dialog = new FeedCoinDialog(context);
					dialog.show();
					// On success the callback's data, as text, becomes the new coin count.
					dialog.BindData(dynamicId, false, new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							if(!isError){
								holder.idolCountTextView.setText(data.toString());
							}
						}
					});
				}
				else
					new Dialog(context).centerToast("不能给自己喂豆");
			}
		});
		
		// A positive count shows the number; otherwise the label is shown.
		if(item.optInt("commentsCount")>0)
			viewHolder.commentCountTextView.setText(item.optInt("commentsCount")+"");
		else
			viewHolder.commentCountTextView.setText("评论");
		
		// Unlike the other counters, the like count is shown as stored, with no label for zero.
		viewHolder.zanCountTextView.setText(item.optString("likeCount"));
		
		
		//更多按钮事件
		viewHolder.moreImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final MenuDialog menuDialog = new MenuDialog(context);
				menuDialog.show();
				menuDialog.setMenus(menus);
				menuDialog.setCallback(new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						// Index 0 reports, 1 shares, and any other index (only 2 with three menu
						// entries) broadcasts the delete request.
						int index = (Integer) data;
						if (index == 0) {
							Intent intent = new Intent(context,ReportActivity.class);
							intent.putExtra("id", item.optLong("id"));
							context.startActivity(intent);
							menuDialog.dismiss();
						}
						else if(index==1){
							menuDialog.dismiss();
							// The context must be an Activity, since it is cast here and for
							// openShare. The shared link is SERVICE_URL plus dynamic/view with the
							// entry id.
							new AppIdConfig().initialize((Activity) context,String.format(
									"%sdynamic/view?id=%s", Utility.SERVICE_URL,
									item.optString("id")),
									String.format("%s iDol Project!",
											item.optString("content")));
							mController.setShareContent(String.format("%s iDol Project!",
									item.optString("content")));
							// Only image entries attach an image, taken from the pager's current
							// page; video and other entries share text only.
							if (type == DYNAMIC_TYPE_IMAGE) {
								mController.setShareImage(new UMImage(
										context, item
												.optJSONArray("resources")
												.optJSONObject(
														holder.imageViewPager
																.getCurrentItem())
												.optString("source")));
							}

							mController.openShare((Activity) context, false);
						} 
						else{
							menuDialog.dismiss();
							// The position lets a receiver remove the row directly, and the id
							// identifies the entry.
							Intent intent=new Intent(ACTION_CANCEL);
							intent.putExtra("id", item.optLong("id"));
							intent.putExtra("index", itemPosition);
							context.sendBroadcast(intent);
						}

					}
				});

			}
		});
		
		// This and the comment area open the same detail screen; only isToBottom differs, true for
		// comments.
		viewHolder.toDetailLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,EventDetailActivity.class)
				.putExtra("dynamicId", item.optString("id"))
				.putExtra("likeed", item.optBoolean("likeed"))
				.putExtra("type", 1)
				.putExtra("isToBottom", false));
			}
		});
		
		viewHolder.commentLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,EventDetailActivity.class)
				.putExtra("dynamicId", item.optString("id"))
				.putExtra("likeed", item.optBoolean("likeed"))
				.putExtra("type", 1)
				.putExtra("isToBottom", true));
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views after the first lookup. videoView is the video made at the last
	 * video bind and is replaced on each one.
	 */
	private class ViewHolder {
		public ViewPager imageViewPager;
		public SimpleDraweeView headerImageView;
		public TextView nameTextView;
		public TextView dateTextView;
		public TextView stateTextView;
		public ImageButton moreImageButton;
		public SimpleDraweeView videoImageView;
		public TextView zanCountTextView;
		public TextView idolCountTextView ;
		public TextView commentCountTextView;
		public LinearLayout photoLinearLayout;
		public TextView photoCountTextView;
		public FrameLayout typeTwoLayout;
		public MyVideoView videoView;
		public ImageView likeImageView;
		public LinearLayout typeOneLinearLayout;
		public LinearLayout idolLinearLayout;
		public LinearLayout commentLinearLayout;
		public LinearLayout likeLinearLayout;
		public LinearLayout toDetailLinearLayout;
		public LinearLayout ideoImageViewLinearLayout;
		public FrameLayout videoImageViewFragment;
		
	}

}
