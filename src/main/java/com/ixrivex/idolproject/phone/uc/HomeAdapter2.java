/*
 * Binds a JSON array of feed posts to list rows, each showing either an image gallery (a pager
 * plus a strip of tappable thumbnails) or a video, along with the poster's avatar, name, date,
 * text and counts for beans, comments and likes. getView reuses rows through a ViewHolder kept in
 * the row's tag, then sets click handlers that call UserBLL for likes, open FeedCoinDialog to feed
 * beans, open a MenuDialog for report, share or delete, and start profile, video or detail
 * activities. When a like or bean action succeeds, the new values are written back into the item's
 * JSONObject, so a rebuilt row shows them. Delete is not done here: it sends a local broadcast
 * carrying the post id, its position and this adapter's hashCode.
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.umeng.socialize.media.UMVideo;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter2 extends BaseAdapter {

	/**
	 * One share service used by every row; the constructor sets its platform order, and each share
	 * tap overwrites its content and media before calling openShare.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Backing posts, read with opt* so a missing key gives a default; the like and bean callbacks
	 * change these objects in place.
	 */
	JSONArray datas;

	Context context;
	Config config;

	UserBLL _UserBLL;

	/**
	 * Screen width copied from MainActivity when the adapter is built; every row size below is
	 * scaled from it.
	 */
	int windowWidth;

	/**
	 * A type of 0 gives the two menu entries (report, share); any other value adds delete as the
	 * third. The entry order matters because the menu callback dispatches on index 0, then 1, then
	 * anything else.
	 */
	public HomeAdapter2(Context context, JSONArray datas, int type) {
		this.datas = datas;
		this.context = context;
		config = new Config(context);
		_UserBLL = new UserBLL(context);
		this.windowWidth = MainActivity.windowWidth;
		// 设置分享图标要显示的顺序
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		if (type == 0) {
			menus = new String[] { "举报", "分享" };
		} else {
			menus = new String[] { "举报", "分享", "删除" };
		}
	}

	/**
	 * 设置menu菜单显示
	 */
	public void setMenuType(int type) {
		if (type == 0) {
			menus = new String[] { "举报", "分享" };
		} else {
			menus = new String[] { "举报", "分享", "删除" };
		}
	}

	/**
	 * One array shared by all rows; it is rewritten on each more-button tap just before being
	 * handed to the MenuDialog.
	 */
	String[] menus;

	/**
	 * 重新绑定吧
	 */
	public void setHomeAdapter(JSONArray datas) {
		this.datas = datas;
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

	int duration;
	int likeCount;
	/**
	 * These match the item's "type" field; getView has branches only for 0 and 2, so for type 1
	 * neither container's visibility is changed.
	 */
	public final static int DYNAMIC_TYPE_IMAGE = 0;
	public final static int DYNAMIC_TYPE_VOICE = 1;
	public final static int DYNAMIC_TYPE_VEDIO = 2;
	/**
	 * Action of the local broadcast sent on delete; a receiver must register for this exact
	 * string.
	 */
	private final String ACTION_CHANGEDATA_DELETE = "ACTION_CHANGEDATA_DELETE";

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final JSONObject item = datas.optJSONObject(pos);
		int height = item.optInt("height");
		final int type = item.optInt("type");
		// Final copy captured by the detail intents and the delete broadcast.
		final int position = pos;
		// Scales the item's height, given for a layout 320 units wide, to the screen: with
		// windowWidth 720 and height 240, thisHeight = 720*240/320 = 540, with integer division
		// truncating.
		int thisHeight = windowWidth * height / 320;
		// A row is inflated and its views looked up only when no recycled row is passed in. A
		// recycled row keeps the previous post's state, so everything set below must be set on
		// every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.row_eventlist2, null);
			viewHolder = new ViewHolder();
			viewHolder.imageViewPager = (ViewPager) convertView
					.findViewById(R.id.imageViewPager);
			viewHolder.photoLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.photoLinearLayout);
			viewHolder.photoCountTextView = (TextView) convertView
					.findViewById(R.id.photoCountTextView);
			// Runs only for a freshly inflated row; the image branch below hides or rewrites this
			// text for every image post.
			viewHolder.photoCountTextView.setText(String.format("共%s张", item
					.optJSONArray("resources").length()));

			viewHolder.headerImageView = (SimpleDraweeView) convertView
					.findViewById(R.id.headerImageView);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			viewHolder.dateTextView = (TextView) convertView
					.findViewById(R.id.dateTextView);
			viewHolder.moreImageButton = (ImageButton) convertView
					.findViewById(R.id.moreImageButton);
			viewHolder.stateTextView = (TextView) convertView
					.findViewById(R.id.stateTextView);
			viewHolder.idolCountTextView = (TextView) convertView
					.findViewById(R.id.idolCountTextView);
			viewHolder.commentCountTextView = (TextView) convertView
					.findViewById(R.id.commentCountTextView);
			viewHolder.zanCountTextView = (TextView) convertView
					.findViewById(R.id.zanCountTextView);

			viewHolder.typeOneLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.typeOneLinearLayout);
			viewHolder.typeTwoLayout = (FrameLayout) convertView
					.findViewById(R.id.typeTwoLayout);
			viewHolder.likeImageView = (ImageView) convertView
					.findViewById(R.id.likeImageView);

			viewHolder.idolLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.idolLinearLayout);
			viewHolder.commentLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.commentLinearLayout);
			viewHolder.likeLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.likeLinearLayout);
			viewHolder.toDetailLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.toDetailLinearLayout);

			viewHolder.ideoImageViewLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.ideoImageViewLinearLayout);
			viewHolder.vipTagImageView = (ImageView) convertView
					.findViewById(R.id.vipTagImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Image post: the pager gets the scaled height, the image container is shown and the video
		// container hidden.
		if (type == DYNAMIC_TYPE_IMAGE) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, thisHeight);
			viewHolder.imageViewPager.setLayoutParams(lp);
			viewHolder.typeOneLinearLayout.setVisibility(View.VISIBLE);
			viewHolder.imageViewPager.setAdapter(new ImagePagerAdapter(context,
					item.optJSONArray("resources")));
			viewHolder.typeTwoLayout.setVisibility(View.GONE);
			viewHolder.photoCountTextView.setVisibility(View.GONE);

			// The thumbnail strip is cleared on every bind, so a recycled row does not keep the
			// previous post's thumbnails.
			viewHolder.photoLinearLayout.removeAllViews();
			if (item.optJSONArray("resources").length() > 1) {// >1每个图片显示在下方小图里
				viewHolder.imageViewPager.setAdapter(new ImagePagerAdapter(
						context, item.optJSONArray("resources")));
				viewHolder.photoCountTextView.setVisibility(View.VISIBLE);
				viewHolder.photoCountTextView.setText(String.format("共%s张",
						item.optJSONArray("resources").length()));
				for (int i = 0; i < item.optJSONArray("resources").length(); i++) {
					// Final copies for the listener: tapping thumbnail i moves the pager to page
					// i.
					final int index = i;
					final ViewHolder holder = viewHolder;
					String imageUrl = item.optJSONArray("resources")
							.optJSONObject(i).optString("source");

					SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater
							.from(context).inflate(R.layout.simpledrawees,
									null);
					// Three thumbnails per screen width: with windowWidth 720, each is
					// (720-30)/3-7 = 223 wide and 720/3-10 = 230 high, and every thumbnail after
					// the first gets a 10px left margin.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							(windowWidth - 30) / 3 - 7, windowWidth / 3 - 10);

					if (i != 0)
						lp1.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp1);
					// An empty URL is skipped, leaving the inflated view's default.
					if (!String_.isEmpty(imageUrl))
						imageView.setImageURI(Uri.parse(imageUrl));
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							holder.imageViewPager.setCurrentItem(index);
						}
					});
					viewHolder.photoLinearLayout.addView(imageView);
				}
			}
		} else if (type == DYNAMIC_TYPE_VEDIO) {
			// The video container is a square, screen width on both sides.
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, windowWidth);
			viewHolder.typeTwoLayout.setVisibility(View.VISIBLE);
			viewHolder.typeTwoLayout.setLayoutParams(lp1);
			// The video view is looked up on every bind rather than at inflation, then given the
			// whole item.
			viewHolder.videoView = (MyTextureView) convertView
					.findViewById(R.id.videoViewTureView);
			viewHolder.videoView.BindData(item);
			viewHolder.ideoImageViewLinearLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The player opens only when the item's usedAssignment flag is true,
							// using video.source as the "url" extra.
							if (item.optBoolean("usedAssignment")) {
								context.startActivity(new Intent(
										context,
										PlayVideoActivity.class)
										.putExtra(
												"url",
												item.optJSONObject("video")
														.optString("source")));
							}
						}
					});

			viewHolder.typeOneLinearLayout.setVisibility(View.GONE);
		}

		// The icon comes from the cached "likeed" flag, which the like handler below sets after a
		// successful call.
		if (item.optBoolean("likeed")) {
			viewHolder.likeImageView
					.setImageResource(R.drawable.dynamic_btn_bar_liked);
		} else {
			viewHolder.likeImageView
					.setImageResource(R.drawable.dynamic_btn_bar_like);
		}
		// Async callbacks reach this row through this holder; if the row has since been rebound to
		// another post, they update the views it now shows.
		final ViewHolder holder = viewHolder;
		viewHolder.likeLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_UserBLL.dynamic_like(item.optLong("id"), new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							// The server's "data" is the new like count. A value of -1 means the
							// post was already liked: only a toast is shown. Any other value sets
							// likeed and likeCount in the item, then updates the icon and counter.
							// Errors are dropped without feedback.
							int count = ((JSONObject) data).optInt("data");
							if (count == -1) {
								new Dialog(context).centerToast("已经赞过了");
							} else {
								try {
									item.put("likeed", true);
									item.put("likeCount", count);
								} catch (Exception e) {
									e.printStackTrace();
								}

								holder.likeImageView
										.setImageResource(R.drawable.dynamic_btn_bar_liked);
								holder.zanCountTextView.setText(count
										+ "");

							}
						}
					}
				});
			}
		});

		// A non-empty faceSrc is passed through Utility.getImageUrl50p; otherwise the default head
		// drawable is shown.
		if (!String_.isEmpty(item.optJSONObject("ownUser").optString("faceSrc"))) {
			viewHolder.headerImageView.setImageURI(Uri.parse(Utility
					.getImageUrl50p(item.optJSONObject("ownUser").optString(
							"faceSrc"))));
		} else
			viewHolder.headerImageView
					.setImageResource(R.drawable.icn_headimage_);

		viewHolder.headerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile screen gets ownUserId as the long extra "userid".
				context.startActivity(new Intent(context, StudentHomeActivity.class).putExtra("userid", item.optLong("ownUserId")));
							
			}
		});

		viewHolder.nameTextView.setText(item.optJSONObject("ownUser").optString(
				"nickName"));

		// If Utility.getDateInfo throws, the error is only logged, and the date view keeps
		// whatever text it already held.
		try {
			String d = item.optString("createDate");

			System.out.println(d);
			viewHolder.dateTextView.setText(Utility.getDateInfo(d));

		} catch (Exception e) {
			e.printStackTrace();
		}

		viewHolder.stateTextView.setText(item.optString("content"));
		// Shows the number when it is positive, otherwise the label "喂豆" as a placeholder; the
		// comment count below follows the same rule.
		if (item.optInt("amount") > 0)
			viewHolder.idolCountTextView.setText(item.optInt("amount") + "");
		else
			viewHolder.idolCountTextView.setText("喂豆");

		viewHolder.idolLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The signed-in id comes from Config "userId"; Long.parseLong throws if it is
				// missing or not numeric.
				long userId = Long.parseLong(config.getString("userId"));
				long dynamic_userId = item.optLong("ownUserId");
				long dynamicId = item.optLong("id");
				// Beans can be fed only on someone else's post. On success, the callback's data is
				// written as-is to the counter text and to the item's "amount".
				if (userId != dynamic_userId) {
					FeedCoinDialog dialog = new FeedCoinDialog(context);
					dialog.show();
					dialog.BindData(dynamicId, false, new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							if (!isError) {
								holder.idolCountTextView.setText(data
										.toString());
								try {
									item.put("amount", data);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				} else {
					new Dialog(context).centerToast("不能给自己喂豆");
				}
			}
		});
		if (item.optInt("commentsCount") > 0)
			viewHolder.commentCountTextView.setText(item
					.optInt("commentsCount") + "");
		else
			viewHolder.commentCountTextView.setText("评论");

		// Shown raw through optString, so zero shows "0" and a missing key shows empty text,
		// unlike the placeholders used for beans and comments.
		viewHolder.zanCountTextView.setText(item.optString("likeCount"));

		viewHolder.moreImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu variant is decided on each tap by comparing the signed-in id with the
				// post owner.
				long userId = Long.parseLong(config.getString("userId"));
				long dynamic_userId = item.optLong("ownUserId");
				if (userId != dynamic_userId) {
					setMenuType(0);
				} else {
					setMenuType(1);
				}
				final MenuDialog menuDialog = new MenuDialog(context);
				menuDialog.show();
				menuDialog.setMenus(menus);
				menuDialog.setCallback(new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						// The index follows the order of menus: 0 opens ReportActivity with the
						// post id, 1 shares, and anything else deletes, which can only be reached
						// when the third entry exists.
						int index = (Integer) data;
						if (index == 0) {
							Intent intent = new Intent(context,ReportActivity.class);
							intent.putExtra("id", item.optLong("id"));
							context.startActivity(intent);
							menuDialog.dismiss();

						} else if (index == 1) {
							menuDialog.dismiss();

							// The share link is SERVICE_URL + "dynamic/view?id=" + id, with the
							// post content as text, for both AppIdConfig and the share controller.
							new AppIdConfig().initialize((Activity) context,
									String.format("%sdynamic/view?id=%s",
											Utility.SERVICE_URL,
											item.optString("id")), String
											.format("%s",
													item.optString("content")));
							mController.setShareContent(String.format("%s", item
									.optString("content")));
							if (type == DYNAMIC_TYPE_VEDIO) {
								UMVideo umVideo = new UMVideo(String.format(
										"%sdynamic/view?id=%s", Utility.SERVICE_URL,
										item.optString("id")));
								// A thumbnail is set only when the first resource exists and its
								// source is non-empty.
								if (!(item.optJSONArray("resources")
										.optJSONObject(0) == null || String_
										.isEmpty(item.optJSONArray("resources")
												.optJSONObject(0)
												.optString("source")))) {
									umVideo.setThumb(item
											.optJSONArray("resources")
											.optJSONObject(0)
											.optString("source"));
								}

								umVideo.setTitle(item.optString("content"));
								mController.setShareMedia(umVideo);
							} else if (type == DYNAMIC_TYPE_IMAGE) {
								// Image posts share the picture the pager is currently showing;
								// after swiping to page 2, for example, resource 2 is shared.
								mController.setShareMedia(new UMImage(
										context, item
												.optJSONArray("resources")
												.optJSONObject(
														holder.imageViewPager
																.getCurrentItem())
												.optString("source")));

							}

							mController.openShare((Activity) context, false);
						} else {
							menuDialog.dismiss();

							// The broadcast carries the post id, its list index and this adapter's
							// hashCode as "from", so a receiver can tell which list to edit.
							Intent intent = new Intent(ACTION_CHANGEDATA_DELETE);
							intent.putExtra("id", item.optLong("id"));
							intent.putExtra("index", position).putExtra("from", HomeAdapter2.this.hashCode());
							LocalBroadcastManager.getInstance(context)
									.sendBroadcast(intent);
						}
					}
				});
			}
		});

		// idolState 2 shows the tag; INVISIBLE rather than GONE keeps its space, so the row layout
		// does not shift.
		if (item.optJSONObject("ownUser").optInt("idolState") == 2) {
			viewHolder.vipTagImageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipTagImageView.setVisibility(View.INVISIBLE);

		}
		// The detail screen receives the whole array serialized as a string, with the position and
		// this adapter's hashCode; isToBottom is false here and true for the comment button.
		viewHolder.toDetailLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						context.startActivity(new Intent(context,
								EventDetailActivity.class)
								.putExtra("dynamicId", item.optString("id"))
								.putExtra("likeed", item.optBoolean("likeed"))
								.putExtra("type", 1)
								.putExtra("position", position)
								.putExtra("datas", datas.toString()).putExtra("from", HomeAdapter2.this.hashCode())
								.putExtra("isToBottom", false));

					}
				});
		viewHolder.commentLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						EventDetailActivity.class)
						.putExtra("dynamicId", item.optString("id"))
						.putExtra("likeed", item.optBoolean("likeed"))
						.putExtra("type", 1)
						.putExtra("position", position)
						.putExtra("datas", datas.toString()).putExtra("from", HomeAdapter2.this.hashCode())
						.putExtra("isToBottom", true));

			}
		});
		return convertView;
	}

	/**
	 * Views cached in each row's tag; videoView is filled during bind, not at inflation.
	 */
	private class ViewHolder {
		public ViewPager imageViewPager;
		public LinearLayout photoLinearLayout;
		public TextView photoCountTextView;

		public SimpleDraweeView headerImageView;
		public TextView nameTextView;
		public TextView dateTextView;
		public ImageButton moreImageButton;

		public TextView stateTextView;
		public TextView idolCountTextView;

		public TextView commentCountTextView;
		public TextView zanCountTextView;
		public LinearLayout typeOneLinearLayout;// 图片
		public FrameLayout typeTwoLayout;// 视频
		public MyTextureView videoView;
		public ImageView likeImageView;

		public LinearLayout commentLinearLayout;
		public LinearLayout likeLinearLayout;
		public LinearLayout idolLinearLayout;
		public LinearLayout toDetailLinearLayout;
		public LinearLayout ideoImageViewLinearLayout;
		public ImageView vipTagImageView;
	}

}
