/*
 * Shows one post: its author, text, images or video, counters, and a list that holds either its
 * comments or its likes. From here the user can comment, reply, delete their own comments, like,
 * feed coins, report and share. onCreate gets the post id from the launching intent, and LoadData
 * fetches the detail through UserBLL. bindData then fills the header view and the shared comments
 * array that the adapter renders. The flags isShow, forliketag and flag switch the list and input
 * bar between comment mode, like mode and reply mode. sendDataChanged sends changed counts back to
 * the calling list screen.
 */
package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.JSON;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.AppIdConfig;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.Utility;
import com.ixrivex.idolproject.phone.uc.FeedCoinDialog;
import com.ixrivex.idolproject.phone.uc.ImagePagerAdapter;
import com.ixrivex.idolproject.phone.uc.MenuDialog;
import com.ixrivex.idolproject.phone.uc.MyVideoView;
import com.ixrivex.idolproject.phone.uc.PracticeScore;
import com.ixrivex.idolproject.phone.uc.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends BaseActivity implements
        XListView.IXListViewListener,AdapterView.OnItemClickListener {
	/**
	 * Values of the post's "type" field; bindData picks the image or video layout by them, and any
	 * other value leaves both layouts as inflated.
	 */
	public final static int DYNAMIC_TYPE_IMAGE = 0;
	public final static int DYNAMIC_TYPE_VOICE = 1;
	public final static int DYNAMIC_TYPE_VEDIO = 2;

	/**
	 * Broadcast by sendDataChanged with the patched list data, so the list screen can update the
	 * row this post came from.
	 */
	public static String ACTION_DATACHANGED = "ACTION_DATACHANGED";
	/**
	 * Broadcast after coins were fed, so other screens can reload their coin totals.
	 */
	public static String ACTION_SENDEVENT = "ACTION_SENDEVENT";

	/**
	 * Passed to dynamic_detail as its cache flag; onRefresh sets it to false before reloading.
	 */
	Boolean isToCache = false;
	LinearLayout sendLinearLayout;
	// 操作管理类
	UserBLL _UserBLL;

	// 用户头像
	SimpleDraweeView headerImageView;
	// vip标签
	ImageView vipTagImageView;
	// 名字
	TextView nameTextView;
	// 时间
	TextView dateTextView;
	// 正文
	TextView stateTextView;
	// 正文图片容器
	LinearLayout photoLinearLayout;
	// 图片张数
	TextView photoCountTextView;
	TextView commentCountTextView;
	TextView idolCountTextView;
	TextView zanCountTextView;
	LinearLayout commentLinearLayout;

	// 评论列表listview
	XListView listView;
	// 第一种类型大布局里面放图片
	LinearLayout typeOneLinearLayout;
	ViewPager imageViewPager;
	ImagePagerAdapter pagerAdapter;

	FrameLayout typeTwoLayout;
	FrameLayout videoImageViewFragment;
	SimpleDraweeView videoImageView;
	MyVideoView videoView;
	LinearLayout ideoImageViewLinearLayout;

	// 评论输入框
	EditText commentEditText;
	// 评论按钮
	Button sendButton;

	// 记录动态ID
	long dynamicId;
	/**
	 * One-shot request from the intent to scroll to the last comment after the first bind;
	 * bindData clears it once used.
	 */
	Boolean isToBottom;
	/**
	 * Post type from the last bound detail, compared with the DYNAMIC_TYPE constants; sharing
	 * reads it to choose the share image.
	 */
	int type;
	/**
	 * How the screen was opened: 0 means the "data" extra holds the post JSON, and any other value
	 * means "dynamicId" holds the id as a string. Only 1 enables sendDataChanged.
	 */
	int jointyp;
	/**
	 * Top-level "id" of the detail response, passed to the report screen.
	 */
	long id;

	Boolean usedAssignment;

	/**
	 * Inner "data" object of the last detail response. Header, share, like and coin handlers all
	 * read the post's ids and fields from it.
	 */
	JSONObject Data = new JSONObject();
	/**
	 * Rows shown by the adapter. Depending on the mode it holds the post's comments, the list of
	 * likers, or an empty array while the score panel is shown.
	 */
	JSONArray comments = new JSONArray();
	/**
	 * Image sent with a share. Video posts set it in bindData to the first resource; image posts
	 * set it at share time from the current pager page.
	 */
	String imageUrl;

	Button likeButton;
	LinearLayout dafenLinearLayout, ideoCountLinearLayout;

	ScrollView eventDetailScrollView;
	PracticeScore dafenView;

	/**
	 * Like state from the intent; it only picks the like icon. A successful like switches the icon
	 * directly.
	 */
	boolean likeed;

	/**
	 * True in comment mode. Like mode and the score panel set it false, which keeps the send bar
	 * hidden and the list unpadded.
	 */
	Boolean isShow = true;
	Boolean isTrue = false;
	/**
	 * Tells LoadData whether to rebind the whole header (true) or only swap in the comments
	 * (false).
	 */
	Boolean isreFresh = true;
	String UeserName;
	ImageView detailButtonBackgroundImageView;
	ImageView likeImageView;

	/**
	 * Header row of the list, holding the whole post body. init looks up every header widget in
	 * it, so it must be inflated before init runs.
	 */
	View headerView;

	SimpleDateFormat simpeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	SimpleDateFormat simpeDateFormat1 = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Pairs with onPause so the analytics SDK can time the visit.
	 */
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

	/**
	 * Posts the selection to the UI queue, so it runs after the current callback returns and after
	 * the adapter change just signalled.
	 */
	private void scrollMyListViewToBottom(final int index) {
		listView.post(new Runnable() {
			@Override
			public void run() {
				// 将ListView定位到指定行
				listView.setSelection(index);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Pans the window instead of resizing it when the keyboard opens, so the bottom input bar
		// stays above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_eventdetail);
		// mController is built in its field initializer, which runs at construction, so it already
		// exists here.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
		hiddenSegmentControll(true);
		setNavigationBarTitle("动态详情");
		setNavigationBarRightImageButton(R.drawable.navigation_more,
				new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						String[] menus = { "举报", "分享" };
						final MenuDialog menuDialog = new MenuDialog(
								EventDetailActivity.this);
						menuDialog.show();
						menuDialog.setMenus(menus);
						menuDialog.setCallback(new CallBack() {

							@Override
							public void run(boolean isError, Object data) {
								// Index 0 is the report entry; any other index shares the post.
								int index = (Integer) data;
								if (index == 0) {
									Intent intent = new Intent(
											EventDetailActivity.this,
											ReportActivity.class);
									intent.putExtra("id", id);
									startActivity(intent);
									menuDialog.dismiss();
								} else {
									
									// The share link is the service URL plus "dynamic/view?id="
									// and the post id. With id 42 the path ends in
									// "dynamic/view?id=42".
									new AppIdConfig().initialize(EventDetailActivity.this,String.format("%sdynamic/view?id=%s", Utility.SERVICE_URL,Data.optString("id")),String.format("%s",stateTextView.getText())); 
								      
							        mController.setShareContent(String.format("%s",stateTextView.getText()));
							        
							        // For image posts the shared picture is the original of the
							        // page currently shown. Other types keep the imageUrl set in
							        // bindData.
							        if (type == DYNAMIC_TYPE_IMAGE) {
							        	imageUrl = Data.optJSONArray("resources").optJSONObject(
												imageViewPager.getCurrentItem()).optString(
												"source");//原图
							        }
							        
							        mController.setShareImage(new UMImage(EventDetailActivity.this,imageUrl));							       
									
									// 是否只有已经登录过的用户才能打开分享编辑页
									mController.openShare(EventDetailActivity.this, false);
									
									
								}
								menuDialog.dismiss();
							}
						});
					}
				});
		setLeftButtonHidder(false);
		_UserBLL = new UserBLL(this);

		Intent intent = getIntent();
		isToBottom = intent.getBooleanExtra("isToBottom", false);
		jointyp = intent.getIntExtra("type", 0);
		likeed = intent.getBooleanExtra("likeed", false);

		// Integer math gives a 3:4 portrait height: a width of 1080 gives 1080/3*4 = 1440.
		imageHeight = MainActivity.windowWidth / 3 * 4;
		headerView = LayoutInflater.from(this).inflate(
				R.layout.row_header_eventdetail, null);
		dafenView = new PracticeScore(this);

		init();
		// With type 0 the "data" extra is a JSON string whose "data.id" is the post id. If parsing
		// fails the error is only printed and LoadData is never called.
		if (jointyp == 0) {
			try {
				dynamicId = new JSONObject(intent.getStringExtra("data"))
						.optJSONObject("data").optLong("id");
				LoadData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			dynamicId = Long.parseLong(intent.getStringExtra("dynamicId"));
			LoadData();
		}
	}
	
	/**
	 * Time of the last send accepted by the touch listener. Since init seeds it, a touch on send
	 * within 500 ms of opening the screen is ignored.
	 */
	long time = 0;
	
	Config config = new Config(this);
	 /**
	  * True means a plain comment. False means a reply, whose text is prefixed with the hint
	  * "回复给:name" that onItemClick set.
	  */
	 boolean flag = true;
	/**
	 * Looks up the input bar in the activity layout and every post widget in headerView. It then
	 * wires the coin, comment-count, send, scroll and like handlers, and attaches the header and
	 * adapter to the list.
	 */
	void init() {

		sendLinearLayout = (LinearLayout) findViewById(R.id.sendLinearLayout);
		
		detailButtonBackgroundImageView = (ImageView)headerView.findViewById(R.id.detailButtonBackgroundImageView);
		detailButtonBackgroundImageView.setImageResource(R.drawable.dynamic_detail_bottom_center_bg);
		
		dafenLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.dafenLinearLayout);
		// 图片区域
		photoLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.homeDetail_photoLinearLayout);
		// 图片张数
		photoCountTextView = (TextView) headerView
				.findViewById(R.id.homeDetail_photoCountTextView);
		// 第一种类型的大布局
		typeOneLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.homeDetail_typeOneLinearLayout);
		// vip标签
		vipTagImageView = (ImageView) headerView
				.findViewById(R.id.vipTagImageView);
		typeTwoLayout = (FrameLayout) headerView
				.findViewById(R.id.homeDetail_typeTwoLayout);
		videoImageViewFragment = (FrameLayout) headerView
				.findViewById(R.id.homeDetail_videoImageViewFragment);
		ideoImageViewLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.homeDetail_ideoImageViewLinearLayout);
		videoImageView = (SimpleDraweeView) headerView
				.findViewById(R.id.homeDetail_videoImageView);
		videoView = (MyVideoView) headerView
				.findViewById(R.id.homeDetail_videoView);

		likeButton = (Button) headerView.findViewById(R.id.likeButton);
		likeImageView = (ImageView) headerView.findViewById(R.id.likeImageView);
		headerImageView = (SimpleDraweeView) headerView
				.findViewById(R.id.homeDetail_headerImageView);
		ideoCountLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.idolCountLinearLayout);
		ideoCountLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coins can only be fed to someone else's post, so the logged-in user id from
				// Config is compared with the post owner.
				long userId = Long.parseLong(config.getString("userId"));
				long dynamic_userId = Data.optLong("ownUserId");
				long dynamicId = Data.optLong("id");
				if(userId != dynamic_userId)
				{  
					FeedCoinDialog dialog = new FeedCoinDialog(
							EventDetailActivity.this);
					dialog.show();
					dialog.BindData(dynamicId, false, new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							if (!isError) {
								// On success the callback data holds the new coin total, shown as
								// text.
								idolCountTextView.setText(data.toString());
								
								 Intent intent = new Intent(ACTION_SENDEVENT); 
								 LocalBroadcastManager.getInstance( 
								 EventDetailActivity. this).sendBroadcast(intent);
							}
						}
					});
				}
				else
		
				{
					new Dialog(EventDetailActivity.this).centerToast("不能给自己喂豆!");
				}
			}
		});
		commentLinearLayout = (LinearLayout) headerView
				.findViewById(R.id.commentCountLinearLayout);
		// Tapping the comment counter returns to comment mode: it shows the send bar again,
		// removes the score panel and reloads the rows from Data's "comments".
		commentLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isShow = true;
				forliketag = false;
				dafenLinearLayout.removeAllViews();
				detailButtonBackgroundImageView.setImageResource(R.drawable.dynamic_detail_bottom_center_bg);
				comments = Data.optJSONArray("comments");
				adapter.notifyDataSetChanged();
			}
		});
		nameTextView = (TextView) headerView
				.findViewById(R.id.homeDetail_nameTextView);
		dateTextView = (TextView) headerView
				.findViewById(R.id.homeDetail_dateTextView);
		stateTextView = (TextView) headerView
				.findViewById(R.id.homeDetail_stateTextView);
		imageViewPager = (ViewPager) headerView
				.findViewById(R.id.homeDetail_imageViewPager);
		idolCountTextView = (TextView) headerView
				.findViewById(R.id.idolCountTextView);
		commentCountTextView = (TextView) headerView
				.findViewById(R.id.commentCountTextView);
		zanCountTextView = (TextView) headerView
				.findViewById(R.id.zanCountTextView);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setFocusable(true);
		sendButton.setFocusableInTouchMode(true);

		time = System.currentTimeMillis();
		// Returning true for every event keeps the button's own touch handling, and with it the
		// click listener below, from being reached by touches.
		sendButton.setOnTouchListener(new OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				long newTime = System.currentTimeMillis();  

				// 500毫秒内的重复触摸不处理; only ACTION_UP sends, so a held press sends once
				if(newTime - time >= 500L && event.getAction() == MotionEvent.ACTION_UP){
				String commentStr ;
				// In reply mode the sent text is hint + ":" + input. A hint of "回复给:Ann" with
				// input "hi" sends "回复给:Ann:hi", 10 characters, and the prefix counts toward the
				// 200 limit.
				if(flag)
				{
					 commentStr = commentEditText.getText().toString().trim();
				}
				else
				 commentStr = commentEditText.getHint().toString()+":"+commentEditText.getText().toString().trim();
				

			
				// Text trimmed to length 0, or longer than 200 characters, is rejected locally and
				// nothing is sent.
				if (commentStr.length() > 200 || commentStr.length() <= 0) {
					new Dialog(EventDetailActivity.this)
							.centerToast("评论不能为空或者评论最多200字!");
				} else {
					_UserBLL.dynamic_comment(dynamicId, commentStr, new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							// On failure the input and hint are still reset and the keyboard
							// closed, so the user starts again from an empty comment.
							if (isError) {
								new Dialog(EventDetailActivity.this)
										.centerToast("评论失败!");

								commentCountTextView.setText(new Integer(comments.length()).toString());
								commentEditText.setText("");
								commentEditText.setHint("说点什么吧。。。");
								// 收缩键盘
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								// With fewer than 5 comments it selects position count-1; with 3
								// comments that is setSelection(2). From 5 comments on it always
								// selects position 2.
								if (adapter.getCount() < 5)
									scrollMyListViewToBottom(adapter.getCount() - 1);
								else
									scrollMyListViewToBottom(2);
							} else {
								// The server returns the new comment without author info, so an
								// ownUser object is built from the cached "userInfo" for the row
								// to show the current user's name, face and VIP state.
								JSONObject json = ((JSONObject) data)
										.optJSONObject("data");
								JSONObject ownUser = new JSONObject();
								try {
									JSONObject userInfo = new JSONObject(config.getString("userInfo"));
									ownUser.put("faceSrc",
											userInfo.optString("faceSrc"));
									ownUser.put("nickName",
											userInfo.optString("nickName"));
									ownUser.put("idolState",
											userInfo.optString("idolState"));
									
									json.put("ownUser", ownUser);
									// The result of JSON.add with the new comment becomes the
									// shown rows. It is also written back into Data, so switching
									// back from like mode keeps it.
									comments = JSON.add(comments, json);
									Data.put("comments", comments);
									adapter.notifyDataSetChanged();
									sendDataChanged("commentsCount", comments.length());
								} catch (Exception e) {
									e.printStackTrace();
								}
								commentCountTextView.setText(new Integer(comments.length()).toString());
								commentEditText.setText("");
								commentEditText.setHint("说点什么吧。。。");
								// 收缩键盘
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								if (adapter.getCount() < 5)
									scrollMyListViewToBottom(adapter.getCount() - 1);
								else
									scrollMyListViewToBottom(2);

							}
						}
					});
				}
				// Any accepted release ends reply mode and restarts the 500 ms window, whether or
				// not the text passed the length check.
				flag=true;
				time = System.currentTimeMillis();
				}
				return true;
			}
		});
		// Same send flow as the touch listener, without the 500 ms window. It runs for clicks that
		// do not come from touch events.
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentStr ;
				if(flag)
				{
					 commentStr = commentEditText.getText().toString().trim();
				}
				else
				 commentStr = commentEditText.getHint().toString()+":"+commentEditText.getText().toString().trim();
				

			
				if (commentStr.length() > 200 || commentStr.length() <= 0) {
					new Dialog(EventDetailActivity.this)
							.centerToast("评论不能为空或者评论最多200字!");
				} else {
					_UserBLL.dynamic_comment(dynamicId, commentStr, new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							if (isError) {
								new Dialog(EventDetailActivity.this)
										.centerToast("评论失败!");

								commentCountTextView.setText(new Integer(comments.length()).toString());
								commentEditText.setText("");
								commentEditText.setHint("说点什么吧。。。");
								// 收缩键盘
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								if (adapter.getCount() < 5)
									scrollMyListViewToBottom(adapter.getCount() - 1);
								else
									scrollMyListViewToBottom(2);
							} else {
								JSONObject json = ((JSONObject) data)
										.optJSONObject("data");
								JSONObject ownUser = new JSONObject();
								try {
									JSONObject userInfo = new JSONObject(config.getString("userInfo"));
									ownUser.put("faceSrc",
											userInfo.optString("faceSrc"));
									ownUser.put("nickName",
											userInfo.optString("nickName"));
									ownUser.put("idolState",
											userInfo.optString("idolState"));
									
									json.put("ownUser", ownUser);
									comments = JSON.add(comments, json);
									Data.put("comments", comments);
									adapter.notifyDataSetChanged();
									sendDataChanged("commentsCount", comments.length());
								} catch (Exception e) {
									e.printStackTrace();
								}
								commentCountTextView.setText(new Integer(comments.length()).toString());
								commentEditText.setText("");
								commentEditText.setHint("说点什么吧。。。");
								// 收缩键盘
								View view = getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(
											view.getWindowToken(), 0);
								}
								if (adapter.getCount() < 5)
									scrollMyListViewToBottom(adapter.getCount() - 1);
								else
									scrollMyListViewToBottom(2);

							}
						}
					});
				}
				flag=true;
			}
		});

		// XListView calls back onRefresh on pull-down. Loading more is off because all comments
		// come in the detail response.
		listView = (XListView) findViewById(R.id.commentListView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		sendLinearLayout.setVisibility(View.GONE);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

					break;
				// Starting a drag closes the keyboard and drops any reply target, returning to a
				// plain comment.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					 InputMethodManager inputMethodManager=(InputMethodManager)EventDetailActivity.this.getSystemService(INPUT_METHOD_SERVICE); 
					 if (inputMethodManager.isActive()) { 
         inputMethodManager.hideSoftInputFromWindow(EventDetailActivity.this.commentEditText.getApplicationWindowToken(), 0); 
     } 
					 commentEditText.setHint("说点什么吧...");
					 flag=true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// 滑动到底部
					if (listView.getLastVisiblePosition() == listView.getCount() - 1&&isShow) {
						listView.setPadding(0, 0, 0, sendLinearLayout.getHeight());
					} else
						listView.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The send bar shows only in comment mode, and either once the header is scrolled
				// past or when there are no comments to scroll to.
				if ((firstVisibleItem > 0&&isShow)||(comments.length()==0&&isShow)) {

					sendLinearLayout.setVisibility(View.VISIBLE);
				} else {
					sendLinearLayout.setVisibility(View.GONE);
				}

			}
		});
		if(likeed)
			likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
		else
			likeImageView.setImageResource(R.drawable.dynamic_btn_bar_like);
		// Liking switches to like mode: it hides the send bar and empties the rows until the
		// likers arrive.
		likeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
             isShow = false;
             comments = new JSONArray();
             detailButtonBackgroundImageView.setImageResource(R.drawable.dynamic_detail_bottom_right_bg);
             
             
				// Posts with "usedAssignment" show the score panel instead of liking. The
				// child-count check adds the panel only once.
				if (Data.optBoolean("usedAssignment")) {
					if (dafenLinearLayout.getChildCount() == 0) {
						dafenLinearLayout.addView(dafenView);
						dafenView.BindData(dynamicId);
					}

				} else {

					_UserBLL.dynamic_like(Data.optLong("id"),
							new CallBack() {

								@Override
								public void run(boolean isError, Object data) {
									if (!isError) {
										int count = ((JSONObject) data)
												.optInt("data");
										likeImageView
												.setImageResource(R.drawable.dynamic_btn_bar_liked);

										// A returned count of -1 means the user had already liked
										// the post, so the shown count is not changed and nothing
										// is broadcast.
										if (count == -1)
											new Dialog(EventDetailActivity.this)
													.centerToast("已经赞过了");
										else {

											zanCountTextView.setText(count + "");
											sendDataChanged("likeed", true, "likeCount", count);
										}
										                
										// Whether the like was new or repeated, the list is then
										// reloaded with the likers.
										LoadDataForZan();
										
										likeImageView
												.setImageResource(R.drawable.dynamic_btn_bar_liked);
										
									}
										
								}

							});
				}
			}
		});
	}
	
	/**
	 * When the caller passed a list, this patches the entry at "position" in the "datas" extra with
	 * the given keys and values and broadcasts it, so the list screen can show the new counts. The
	 * intent keeps the copy sent, so each broadcast starts from the last one.
	 */
	void sendDataChanged(Object... keysAndValues) {
		String sent = getIntent().getStringExtra("datas");
		// Only screens opened with type 1 and a "datas" extra get the broadcast. The entry used is
		// at "position", which defaults to 0.
		if (jointyp == 1 && sent != null) {
			try {
				JSONArray datas = new JSONArray(sent);
				JSONObject row = datas.optJSONObject(getIntent().getIntExtra("position", 0));
				// Arguments come in key, value pairs, so their count must be even. ("likeed",
				// true, "likeCount", 12) sets two fields on the row.
				for (int i = 0; i < keysAndValues.length; i += 2)
					row.put((String) keysAndValues[i], keysAndValues[i + 1]);
				sent = datas.toString();
				// The patched copy is stored back in the intent, so a later like after a comment
				// carries both changes.
				getIntent().putExtra("datas", sent);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATACHANGED)
						.putExtra("from", getIntent().getIntExtra("from", 0)).putExtra("datas", sent));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while the rows are likers. getView then hides delete buttons and shows "赞了你" instead of
	 * the comment text.
	 */
	boolean forliketag = false;
	/**
	 * Fetches the likers of the post and puts them into the shared rows. It also ends any
	 * pull-refresh animation and resets isreFresh, so the next detail load rebinds the header.
	 */
	private void  LoadDataForZan()
	{
		 _UserBLL.dynamic_detail_forlike(dynamicId, false, new CallBack() {
			
			@Override
			public void run(boolean isError, Object data) {
				listView.stopRefresh();
				if (!isError) {
					forliketag=true;
					JSONObject json = (JSONObject)data;
					
					
					comments =json.optJSONArray("data");
					adapter.notifyDataSetChanged();
					isreFresh =true;
					isTrue=false;
					
				}
			}
		});
		
	}

	/**
	 * Fetches the post detail. The refresh spinner is stopped on both success and error, and on
	 * success either the full header or just the comment list is updated, as isreFresh decides.
	 */
	void LoadData() {
		detailButtonBackgroundImageView.setImageResource(R.drawable.dynamic_detail_bottom_center_bg);
		_UserBLL.dynamic_detail(dynamicId, isToCache, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					listView.stopRefresh();
				} else {
					listView.stopRefresh();
					JSONObject json = (JSONObject) data;
					id = json.optLong("id");
					if( isreFresh)
						{
							bindData(json);
						}
					else
					{
						comments = json.optJSONObject("data").optJSONArray("comments");
						adapter.notifyDataSetChanged();
						isreFresh = true;
					}
					isTrue=false;

				}
			}
		});
	}

	@SuppressLint("NewApi")
	void bindData(JSONObject data) {
		Data = data.optJSONObject("data");
		usedAssignment = Data.optBoolean("usedAssignment");
		JSONObject ownUser = Data.optJSONObject("ownUser");
		comments = Data.optJSONArray("comments");
		if(comments.length() < 0)
			sendLinearLayout.setVisibility(View.VISIBLE);

		if (!String_.isEmpty(ownUser.optString("faceSrc")))
			headerImageView.setImageURI(Uri.parse(Utility.getImageUrl50p(ownUser
					.optString("faceSrc"))));
		// An idolState of 2 shows the VIP badge; any other value hides it but keeps its space.
		if (Data.optJSONObject("ownUser").optInt("idolState") == 2) {
			vipTagImageView.setVisibility(View.VISIBLE);
			vipTagImageView.setImageResource(R.drawable.radder_vip_icon);
			vipTagImageView.setVisibility(View.VISIBLE);
		} else
			vipTagImageView.setVisibility(View.INVISIBLE);
		headerImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(EventDetailActivity.this,
						StudentHomeActivity.class).putExtra("userid",
						Data.optLong("ownUserId")));
			}
		});
		if(likeed)
			likeImageView.setImageResource(R.drawable.dynamic_btn_bar_liked);
	else
		likeImageView.setImageResource(R.drawable.dynamic_btn_bar_like);
		nameTextView.setText(ownUser.optString("nickName"));
		try {
			dateTextView.setText(Utility.getDateInfo(Data.optString("createDate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int height = Data.optInt("height");
		type = Data.optInt("type");
		int windowWidth = MainActivity.windowWidth;
		// The post's height is scaled from a 320-wide design to the screen width with integer
		// math: a height of 240 on a 1080-wide screen gives 1080*240/320 = 810.
		int thisHeight = windowWidth * height / 320;
		LinearLayout.LayoutParams lp2 = null;
		stateTextView.setText(Data.optString("content"));
		commentCountTextView.setText(Data.optString("commentsCount"));
		idolCountTextView
				.setText(new Integer(Data.optInt("amount")).toString());
		zanCountTextView.setText(Data.optString("likeCount"));

		if (type == DYNAMIC_TYPE_IMAGE) {
			lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thisHeight);
			imageViewPager.setLayoutParams(lp2);
			typeOneLinearLayout.setVisibility(View.VISIBLE);
			imageViewPager.setAdapter(new ImagePagerAdapter(this, Data
					.optJSONArray("resources")));
			typeTwoLayout.setVisibility(View.GONE);
			// 清空之前的图片
			photoCountTextView.setVisibility(View.GONE);
			photoLinearLayout.removeAllViews();
			// 如果是多图内容
			if (Data.optJSONArray("resources").length() > 1) {
				photoCountTextView.setVisibility(View.VISIBLE);
				photoCountTextView.setText(String.format("共%s张", Data
						.optJSONArray("resources").length()));
				// 加载所有图片
				for (int i = 0; i < Data.optJSONArray("resources").length(); i++) {
					String imageUrl = Data.optJSONArray("resources")
							.optJSONObject(i).optString("source");
					SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater
							.from(this).inflate(R.layout.simpledrawees, null);
					// Three thumbnails share the width minus two 10-pixel gaps and some slack: on
					// a 1080-wide screen each is (1080-30)/3-7 = 343 wide and 1080/3-10 = 350
					// tall.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							(windowWidth - 30) / 3 - 7, windowWidth / 3 - 10);
					if (i != 0)
						lp1.setMargins(10, 0, 0, 0);
					imageView.setLayoutParams(lp1);
					imageView.setImageURI(Uri.parse(Utility
							.getImageUrl70p(imageUrl)));
					// A copy of the loop index is captured, so each thumbnail jumps the pager to
					// its own image.
					final int index = i;
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							imageViewPager.setCurrentItem(index);
						}
					});
					photoLinearLayout.addView(imageView);
				}
			}
		} else if (type == DYNAMIC_TYPE_VEDIO) {
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, windowWidth);
			typeTwoLayout.setVisibility(View.VISIBLE);
			videoView.setLayoutParams(lp1);
			if (!String_.isEmpty(Data.optJSONArray("resources")
					.optJSONObject(0).optString("source"))) {
				imageUrl=Data.optJSONArray("resources").optJSONObject(0).optString("source");
				videoImageView.setImageURI(Uri.parse(Data.optJSONArray("resources")
						.optJSONObject(0).optString("source")));
			}
			ideoImageViewLinearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Assignment videos open the full-screen player. Other videos toggle inline
					// playback, hiding the cover while playing and showing it again on stop.
					if (usedAssignment) {
						startActivity(new Intent(EventDetailActivity.this,
								PlayVideoActivity.class).putExtra("url", Data
								.optJSONObject("video").optString("source")));
					} else {
						if (videoView.isPlaying()) {
							videoView.stopPlayback();
							videoImageViewFragment.setVisibility(View.VISIBLE);
						} else {
							videoView.setVideoURI(Uri.parse(Data.optJSONObject(
									"video").optString("source")));
							videoView.start();
							videoImageViewFragment.setVisibility(View.INVISIBLE);
							videoView.getHolder().setFixedSize(videoImageView.getWidth(), videoImageView.getHeight());
						}
					}
				}
			});
			// Brings the cover back once inline playback ends by itself.
			videoView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoImageViewFragment.setVisibility(View.VISIBLE);
				}
			});
			typeOneLinearLayout.setVisibility(View.GONE);
		} 
		// Assignment posts start on the score panel with no comment rows and no send bar. This
		// overrides the comments bound above.
		if (Data.optBoolean("usedAssignment")) {

			isShow = false;
			comments = new JSONArray();
			detailButtonBackgroundImageView.setImageResource(R.drawable.dynamic_detail_bottom_right_bg);
			dafenLinearLayout.removeAllViews();
			dafenLinearLayout.addView(dafenView);
			dafenView.BindData(dynamicId);
		}
		adapter.notifyDataSetChanged();
		if (isToBottom) {
			scrollMyListViewToBottom(adapter.getCount() - 1);
			isToBottom = false;
		}
	}

	/**
	 * Caches a comment row's views in the row's tag, so a recycled row skips the lookups.
	 */
	public class Holder {
		public ImageView photo;
		public TextView name;
		public TextView text;
		public TextView time;
		public ImageView tagImage;
		public TextView deletebtn;
		public SimpleDraweeView touxiang;
	}

	int imageHeight;
	/**
	 * Renders whatever the comments array holds at the time, so getCount changes with each mode
	 * switch. It needs the stored "userId" in Config to be a number, since each row compares it
	 * with the comment author.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final JSONObject item = comments.optJSONObject(position);
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(EventDetailActivity.this)
						.inflate(R.layout.row_commentlist, null);
				holder = new Holder();
				holder.name = (TextView) convertView
						.findViewById(R.id.name_messageMessage);
				holder.deletebtn = (TextView) convertView
						.findViewById(R.id.deletebtn);
				holder.time = (TextView) convertView
						.findViewById(R.id.time_messageMessage);
				holder.text = (TextView) convertView
						.findViewById(R.id.text_messageMessage);
				holder.touxiang = (SimpleDraweeView) convertView
						.findViewById(R.id.touxiang_messageMessage);
				holder.tagImage = (ImageView) convertView
						.findViewById(R.id.nameTag_messageMessage);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			JSONObject ownUser = item.optJSONObject("ownUser");
			long userId = Long.parseLong(config.getString("userId"));
			long commentUserId = item.optLong("userId");
			final long commentId = item.optLong("id") ; 
			// 只有自己的评论可以删除
			if(userId != commentUserId)
			
			{
				holder.deletebtn.setVisibility(View.GONE);
				holder.deletebtn.setEnabled(false);
				holder.deletebtn.setClickable(false);
		    }
			else 
				{
					holder.deletebtn.setVisibility(View.VISIBLE);
					 holder.deletebtn.setClickable(true);
					     holder.deletebtn.setEnabled(true);
					holder.deletebtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							_UserBLL.comment_delete(commentId, new CallBack() {
								
								@Override
								public void run(boolean isError, Object data) {
								// position is the value captured when this row was bound. The row
								// is removed from comments at that index once the server deleted it.
								if (!isError) {
									comments.remove(position);
									adapter.notifyDataSetChanged();
									commentCountTextView.setText(new Integer(comments.length()).toString());
									sendDataChanged("commentsCount", comments.length());
								}
									
								}
							});
							
							
						}
					});
				}
			// In like mode the rows are likers, so delete is hidden even for the user's own entry.
			if(forliketag)
				{
				holder.deletebtn.setVisibility(View.GONE);
				holder.deletebtn.setEnabled(false);
				holder.deletebtn.setClickable(false);
				}
			holder.name.setText(ownUser.optString("nickName"));
			

			holder.time
					.setText(Utility.getDateInfo(item.optString("createDate")));
			if(forliketag)
				holder.text.setText("赞了你");
			else
			holder.text.setText(item.optString("content"));
			
			 
			if (!String_.isEmpty(ownUser.optString("faceSrc")))
				holder.touxiang.setImageURI(Uri.parse(ownUser
						.optString("faceSrc")));
			else
				holder.touxiang.setImageResource(R.drawable.icn_headimage_);
			// The user id is read when the listener is created, so tapping an avatar opens the
			// profile of the person in that row.
			holder.touxiang.setOnClickListener(new OnClickListener() {

				long userid = item.optLong("userId");

				@Override
				public void onClick(View v) {
					startActivity(new Intent(EventDetailActivity.this,
							StudentHomeActivity.class).putExtra("userid",
							this.userid));
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Rows read comments directly, so getItem is never needed for display.
			return null;
		}

		@Override
		public int getCount() {
			return comments.length();
		}
	};

	/**
	 * Pull-down always goes back to comment mode and reloads the full detail without cache.
	 */
	@Override
	public void onRefresh() {
		isToCache = false;
		isreFresh =true;
		forliketag=false;
		LoadData();
	}


	@Override
	public void onLoadMore() {
	}


	/**
	 * Tapping a comment starts a reply: it shows the input bar, focuses it, opens the keyboard and
	 * puts "回复给:" plus the author's nickname in the hint.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// List positions 0 and 1 are not comments, so comment rows start at position 2, and
		// position-2 gives the index: position 2 is comments[0].
		if (position < 2)
			return;
		sendLinearLayout.setVisibility(View.VISIBLE);
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();
		InputMethodManager inputmanager = (InputMethodManager) commentEditText.getContext() 
		            .getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputmanager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		
		
		UeserName = comments.optJSONObject(position-2).optJSONObject("ownUser").optString("nickName");
		
		commentEditText.setHint(String.format("回复给:%s", UeserName));
		// Reply mode stays until a send is handled or the list is dragged.
		flag=false;
	}
	
	/**
	 * Social share controller. setPlatforms in onCreate and the share menu entry configure and
	 * open it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	
}
