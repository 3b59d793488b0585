/*
 * Binds a JSONArray of dynamic posts to list rows, inflating one row_eventlist layout per row and
 * caching its views in a ViewHolder for reuse. getView reads each JSONObject and scales the media
 * height from windowWidth. It then shows an image pager with a thumbnail strip or a video section
 * with a cover and inline playback, chosen by the item's type field. It wires each row's actions:
 * like through UserBLL, feeding beans through FeedCoinDialog, report, share or delete through
 * MenuDialog, and opening profile, detail or full-screen video activities. A successful like is
 * written back into the item object, so later binds of that position show it as liked.
 */
package com.ixrivex.idolproject.phone.uc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HomeAdapter extends BaseAdapter {

	/**
	 * Values of an item's type field: image (0) and video (2) get media sections, while voice (1)
	 * and any other value fall into the branch that hides both.
	 */
	public static final int DYNAMIC_TYPE_IMAGE = 0;
	public static final int DYNAMIC_TYPE_VOICE = 1;
	public static final int DYNAMIC_TYPE_VEDIO = 2;

	private final String ACTION_CHANGEDATA_DELETE = "ACTION_CHANGEDATA_DELETE"; // 本地修改动态数据

	/**
	 * One share controller per adapter. Its platform list is fixed in the constructor, and its
	 * share content is replaced each time the share menu entry is chosen.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	int windowWidth;
	int likeCount, duration;
	JSONArray datas;
	UserBLL _UserBLL;
	Context context;
	Config config;
	String[] menus;

	/**
	 * The type argument only picks the menu entries: an image adapter gets two, and any other type
	 * adds a third that triggers the delete broadcast. Row layout still follows each item's own
	 * type field. windowWidth is read from a newly constructed MainActivity and drives all the
	 * size math below.
	 */
	public HomeAdapter(Context context, JSONArray datas, int type) {
		this.datas = datas;
		this.context = context;
		this.config = new Config(context);
		this._UserBLL = new UserBLL(context);
		this.windowWidth = new MainActivity().windowWidth;
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		if (type == DYNAMIC_TYPE_IMAGE) {
			menus = new String[] { "举报", "分享" };
		} else {
			menus = new String[] { "举报", "分享", "删除" };
		}

	}

	/**
	 * Replaces the backing array without notifying the list; rows show the new data only after
	 * notifyDataSetChanged is called.
	 */
	public void setHomeAdapter(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.length();
	}

	@Override
	public Object getItem(int row) {
		return datas.optJSONObject(row);
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject item = datas.optJSONObject(position);
		final int height = item.optInt("height");
		final int type = item.optInt("type");
		// Media height is scaled from a 320-wide reference, multiplying before the integer
		// division: windowWidth 720 and height 240 give 720*240/320 = 540.
		final int thisHeight = windowWidth * height / 320;
		final ViewHolder holder;

		// A single layout serves all types. Each bind sets the visibility of the image and video
		// sections, and hides both for other items.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_eventlist, null);
			holder = new ViewHolder();
			holder.imageViewPager = (ViewPager) convertView.findViewById(R.id.imageViewPager);
			holder.photoLinearLayout = (LinearLayout) convertView.findViewById(R.id.photoLinearLayout);
			holder.photoCountTextView = (TextView) convertView.findViewById(R.id.photoCountTextView);
			// Runs only on inflation and uses the item bound at that moment; the image branch
			// resets this text on every bind anyway.
			holder.photoCountTextView.setText(String.format("共%s张", item.optJSONArray("resources").length()));
			holder.videoView = (MyVideoView) convertView.findViewById(R.id.videoView);
			holder.headerImageView = (SimpleDraweeView) convertView.findViewById(R.id.headerImageView);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
			holder.moreImageButton = (ImageButton) convertView.findViewById(R.id.moreImageButton);
			holder.stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
			holder.idolCountTextView = (TextView) convertView.findViewById(R.id.idolCountTextView);
			holder.commentCountTextView = (TextView) convertView.findViewById(R.id.commentCountTextView);
			holder.zanCountTextView = (TextView) convertView.findViewById(R.id.zanCountTextView);
			holder.typeOneLinearLayout = (LinearLayout) convertView.findViewById(R.id.typeOneLinearLayout);
			holder.videoImageView = (SimpleDraweeView) convertView.findViewById(R.id.videoImageView);
			holder.typeTwoLayout = (FrameLayout) convertView.findViewById(R.id.typeTwoLayout);
			holder.videoImageViewFragment = (FrameLayout) convertView.findViewById(R.id.videoImageViewFragment);
			holder.likeImageView = (ImageView) convertView.findViewById(R.id.likeImageView);
			holder.idolLinearLayout = (LinearLayout) convertView.findViewById(R.id.idolLinearLayout);
			holder.commentLinearLayout = (LinearLayout) convertView.findViewById(R.id.commentLinearLayout);
			holder.likeLinearLayout = (LinearLayout) convertView.findViewById(R.id.likeLinearLayout);
			holder.toDetailLinearLayout = (LinearLayout) convertView.findViewById(R.id.toDetailLinearLayout);
			holder.ideoImageViewLinearLayout = (LinearLayout) convertView.findViewById(R.id.ideoImageViewLinearLayout);
			holder.vipTagImageView = (ImageView) convertView.findViewById(R.id.vipTagImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row stops the previous item's inline video and shows its cover again.
		holder.videoView.stopPlayback();
		holder.videoImageViewFragment.setVisibility(View.VISIBLE);

		if (type == DYNAMIC_TYPE_IMAGE) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thisHeight);
			holder.imageViewPager.setLayoutParams(lp);
			holder.typeOneLinearLayout.setVisibility(View.VISIBLE);
			holder.imageViewPager.setAdapter(new ImagePagerAdapter(context, item.optJSONArray("resources")));

			holder.typeTwoLayout.setVisibility(View.GONE);

			holder.photoCountTextView.setVisibility(View.GONE);

			// A recycled row may still hold the previous item's thumbnails, so the strip is
			// emptied before it is rebuilt.
			holder.photoLinearLayout.removeAllViews();
			// With one resource or none, the count label stays hidden and the strip stays empty;
			// only the pager shows.
			if (item.optJSONArray("resources").length() > 1) {
				holder.photoCountTextView.setVisibility(View.VISIBLE);
				holder.photoCountTextView.setText(String.format("共%s张", item.optJSONArray("resources").length()));

				for (int i = 0; i < item.optJSONArray("resources").length(); i++) {
					final String imageUrl = item.optJSONArray("resources").optJSONObject(i).optString("source");
					final int index = i;
					SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(
							R.layout.simpledrawees, null);
					// Three thumbnails fit across one row: at windowWidth 720 each is (720-30)/3-7
					// = 223 wide and 720/3-10 = 230 tall. Every thumbnail after the first gets a
					// 10 left margin.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams((windowWidth - 30) / 3 - 7,
							windowWidth / 3 - 10);
					if (i != 0) {
						lp1.setMargins(10, 0, 0, 0);
					}
					imageView.setLayoutParams(lp1);
					if (!String_.isEmpty(imageUrl)) {
						imageView.setImageURI(Uri.parse(imageUrl));
					}
					final ViewHolder holder1 = holder;
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a thumbnail turns the pager to the same index, since the
							// strip and the pager are built from the same resources array in the
							// same order.
							holder1.imageViewPager.setCurrentItem(index);
						}
					});
					holder.photoLinearLayout.addView(imageView);
				}
			}

		} else if (type == DYNAMIC_TYPE_VEDIO) {
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, thisHeight);
			holder.typeTwoLayout.setVisibility(View.VISIBLE);
			holder.videoView.setLayoutParams(lp1);
			// The cover image is the first resource's source; if it is missing, the cover view
			// keeps whatever it last showed.
			if (item.optJSONArray("resources").optJSONObject(0) != null
					&& !String_.isEmpty(item.optJSONArray("resources").optJSONObject(0).optString("source"))) {
				holder.videoImageView.setImageURI(Uri.parse(item.optJSONArray("resources").optJSONObject(0).optString("source")));
			}
			final ViewHolder holder1 = holder;
			holder.ideoImageViewLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Items with usedAssignment open the video source in PlayVideoActivity; all
					// others play inline in the row.
					if (item.optBoolean("usedAssignment")) {
						context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("url", item.optJSONObject("video").optString("source")));
					} else {
						// The cover area works as a play/stop toggle: a tap while playing stops
						// and restores the cover, and a tap while stopped loads the video URI and
						// starts it.
						if(holder1.videoView.isPlaying()){
							holder1.videoView.stopPlayback();
							holder1.videoImageViewFragment.setVisibility(View.VISIBLE);
						}else{
							holder1.videoView.setVideoURI(Uri.parse(item.optJSONObject("video").optString("source")));
							holder1.videoView.start();
							// INVISIBLE rather than GONE keeps the cover's space in the layout.
							// The surface is then sized to the cover's measured width and height
							// so the video takes its place.
							holder1.videoImageViewFragment.setVisibility(View.INVISIBLE);
							holder1.videoView.getHolder().setFixedSize(holder1.videoImageView.getWidth(), holder1.videoImageView.getHeight());
						}
					}
				}
			});
			// When playback ends, the cover returns so the next tap starts the video again from
			// the stopped state.
			holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					holder1.videoImageViewFragment.setVisibility(View.VISIBLE);
				}
			});
			
			holder.typeOneLinearLayout.setVisibility(View.GONE);
		} else {
			holder.typeOneLinearLayout.setVisibility(View.GONE);
			holder.typeTwoLayout.setVisibility(View.GONE);
		}

		// The likeed flag may have been set by an earlier tap in this adapter, so recycled rows
		// show the current state.
		if (item.optBoolean("likeed")) {
			holder.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
		} else {
			holder.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_like);
		}

		final ViewHolder holder1 = holder;
		holder.likeLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// dynamic_like reports the new like count in the response's data field; -1 means
				// the user had already liked this post, which shows a toast and leaves the icon
				// alone.
				_UserBLL.dynamic_like(item.optLong("id"), new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							int count = ((JSONObject) data).optInt("data");
							if (count == -1) {
								new Dialog(context).centerToast("已经赞过了");
							} else {
								try {
									// Writing likeed into the shared JSONObject keeps the liked
									// icon when this position is bound again. A failed put is only
									// printed, and the icon and count are updated regardless.
									item.put("likeed", true);
								} catch (Exception e) {
									e.printStackTrace();
								}
								holder1.likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
								holder1.zanCountTextView.setText(count + "");
							}
						}

					}
				});

			}
		});

		// Avatars load through Utility.getImageUrl50p from faceSrc; an empty faceSrc falls back to
		// the bundled default head image.
		if (!String_.isEmpty(item.optJSONObject("ownUser").optString("faceSrc"))) {
			holder.headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(item
					.optJSONObject("ownUser").optString("faceSrc"))));
		} else {
			holder.headerImageView.setImageResource(R.drawable.headiamge);
		}

		holder.headerImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, StudentHomeActivity.class).putExtra("userid",
						item.optLong("ownUserId")));
			}
		});

		holder.nameTextView.setText(item.optJSONObject("ownUser").optString("nickName"));
		// Date formatting errors are caught and printed so the rest of the row still binds; the
		// date text then keeps its previous value.
		try {
			String d = item.optString("createDate");
			System.out.println(d);
			holder.dateTextView.setText(com.ixrivex.idolproject.Utility.getDateInfo(d));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.stateTextView.setText(item.optString("content"));
		// A positive amount shows the number; zero or a missing field shows the feed label text
		// instead.
		if (item.optInt("amount") > 0) {
			holder.idolCountTextView.setText(item.optInt("amount") + "");
		} else {
			holder.idolCountTextView.setText("喂豆");
		}

		holder.idolLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logged-in user id comes from Config as a string and is compared with the
				// post owner's id, since feeding beans to your own post is refused with a toast.
				long userId = Long.parseLong(config.getString("userId"));
				long dynamic_userId = item.optLong("ownUserId");
				final long dynamicId = item.optLong("id");

				if (userId != dynamic_userId) {
					final FeedCoinDialog dialog = new FeedCoinDialog(context);
					dialog.show();
					// On success the dialog's callback data replaces the bean count text directly.
					dialog.BindData(dynamicId, false, new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							if (!isError) {
								holder.idolCountTextView.setText(data.toString());
							}
						}
					});
				} else {
					new Dialog(context).centerToast("不能给自己喂豆");
				}
			}
		});

		// As with amount, a zero or missing comment count shows a label instead of the number.
		if (item.optInt("commentsCount") > 0) {
			holder.commentCountTextView.setText(String.valueOf(item.optInt("commentsCount")));
		} else {
			holder.commentCountTextView.setText("评论");
		}
		// The like count is shown as the raw string from the item; a later like replaces it with
		// the server's count.
		holder.zanCountTextView.setText(item.optString("likeCount"));

		holder.moreImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final MenuDialog menuDialog = new MenuDialog(context);
				menuDialog.show();

				menuDialog.setMenus(menus);
				menuDialog.setCallback(new CallBack() {

					@Override
					public void run(boolean isError, Object data) {

						// The menu callback passes the chosen entry's position, which is matched
						// against the order of menus.
						int index = (Integer) data;

						if (index == 0) {
							Intent intent = new Intent(context, ReportActivity.class);
							intent.putExtra("id", item.optLong("id"));
							context.startActivity(intent);
							menuDialog.dismiss();
						} else if (index == 1) {
							menuDialog.dismiss();
							
							// The share link is SERVICE_URL followed by dynamic/view?id= and the
							// post id, so id 42 gives SERVICE_URL + "dynamic/view?id=42". The
							// title is the post content with " iDol Project!" appended. Context is
							// cast to Activity here and in openShare.
							new AppIdConfig().initialize((Activity)context, String.format("%sdynamic/view?id=%s",	Utility.SERVICE_URL, item.optString("id")),
									String.format("%s iDol Project!", item.optString("content")));
							
							mController.setShareContent(String.format("%s iDol Project!", item.optString("content")));
							
							// Only image posts attach an image, taken from the pager's current
							// page, so the picture shared is the one on screen.
							if(type == DYNAMIC_TYPE_IMAGE){
								mController.setShareImage(new UMImage(context, item.optJSONArray("resources").optJSONObject(holder1.imageViewPager.getCurrentItem()).optString("source")));
							}
							
							mController.openShare((Activity)context, false);
							
						} else {
							// Any index other than 0 or 1 lands here. The broadcast carries the
							// post id and list position so its receiver can drop the row; the
							// adapter itself does not change datas.
							menuDialog.dismiss();
							Intent intent = new Intent(ACTION_CHANGEDATA_DELETE);
							intent.putExtra("id", item.optLong("id"));
							intent.putExtra("index", position);
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});

		// The detail and comment areas open the same EventDetailActivity. Only isToBottom differs,
		// which is false here and true for the comment area.
		holder.toDetailLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, EventDetailActivity.class).putExtra("dynamicId",
						item.optString("id")).putExtra("likeed", item.optBoolean("likeed")).putExtra("type", 1).putExtra("isToBottom", false));
			}
		});
		
		// idolState 2 shows the VIP tag. INVISIBLE keeps the tag's space, so the name does not
		// shift between rows.
		if(item.optJSONObject("ownUser").optInt("idolState") == 2){
			holder.vipTagImageView.setVisibility(View.VISIBLE);
		}else{
			holder.vipTagImageView.setVisibility(View.INVISIBLE);
		}

		holder.commentLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, EventDetailActivity.class).putExtra("dynamicId",
						item.optString("id")).putExtra("likeed", item.optBoolean("likeed")).putExtra("type", 1).putExtra("isToBottom", true));
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the view lookups done once per inflated row. It is stored as the row's tag and fetched
	 * back when the list recycles that row.
	 */
	private class ViewHolder {
		public TextView photoCountTextView;
		public TextView stateTextView;
		public ViewPager imageViewPager;
		public MyVideoView videoView;
		public SimpleDraweeView headerImageView;
		public TextView nameTextView;
		public TextView dateTextView;
		public ImageButton moreImageButton;
		public TextView idolCountTextView;
		public TextView commentCountTextView;
		public TextView zanCountTextView;
		public LinearLayout typeOneLinearLayout;
		public FrameLayout typeTwoLayout;
		public SimpleDraweeView videoImageView;
		public FrameLayout videoImageViewFragment;
		public ImageView likeImageView;
		public LinearLayout photoLinearLayout;
		public LinearLayout idolLinearLayout;
		public LinearLayout commentLinearLayout;
		public LinearLayout likeLinearLayout;
		public LinearLayout toDetailLinearLayout;
		public LinearLayout ideoImageViewLinearLayout;
		public ImageView vipTagImageView;
	}
}
