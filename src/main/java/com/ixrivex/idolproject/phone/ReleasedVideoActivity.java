/*
 * Publishes a post that carries text, a video and a cover image. It works in one of two modes,
 * chosen by whether the intent carries a "data" map. Without the map, the local video and image
 * paths are uploaded with the Qiniu SDK. A first token request leads to the video upload, which
 * sets isImage and requests a second token for the image upload, and that upload then calls
 * SendEvent. With the map, its cover and video keys are already known, so SendEvent runs directly.
 * Token-request and upload failures go through messageHandler, which hides loading and clears
 * isSending. On success a local broadcast carries the new event.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ralnelin.AJAX;
import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.Loading;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//发布视频、图片界面
public class ReleasedVideoActivity extends BaseActivity{
	
	
	//图片路径前缀
	public static  String API_QINIU_PREFIX_PNG  =  "IMAGE_PNG";
	//视频路径前缀
	public static  String API_QINIU_PREFIX_MP4  =  "VIEDO_MP4";
	//音频路径前缀
	public static  String API_QINIU_PREFIX_MP3  = "AUDIO_MP3";
	//视频是否已上传完毕，接下来上传图片
	Boolean isImage = false;
	//判断是否发送过了
	Boolean isSending = false;
	// 界面控件
	EditText editText;
	// 缩略图
	ImageView scaleImageView;
	/**
	 * Helpers built in onCreate; the Dialog field is what messageHandler uses for its failure
	 * toast.
	 */
	AJAX AJAX;
	Dialog Dialog;
	Config config;
	Loading loading;
	UserBLL _UserBLL;
	//视频路径
	String videopath;
	//图片路径
	String imageUrl;
	//视频的七牛key
	String VideoKey;
	//图片的七牛key
	String ImageKey;
	//转载
	Map<String,String> meipai;
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics SDK can track time on this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * The helpers are built before the navigation callbacks that use them. init() must follow
	 * setContentView so findViewById finds the views, and the intent is read last because it fills
	 * editText and scaleImageView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化
		AJAX = new AJAX(this);
		_UserBLL = new UserBLL(this);
		Dialog = new Dialog(this);
		config = new Config(this);
		loading = new cn.ralnelin.Loading(this);
		hiddenAllView();
		// 退出程序
		ExitApplication.getInstance().addActivity(this);
		// 设置标题
		setNavigationBarTitle("发布视频");
		// 设置发表按钮
		setNavigationBarRightButton("发布", -1, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				// 验证
				if (String_.isEmpty(editText.getText().toString())) {
					// 错误提示
					(new Dialog(ReleasedVideoActivity.this)).centerToast("请先输入内容");
				} else {
					// Counts Java chars, so "hello" passes and "abcd" shows the five-character
					// toast.
					if (editText.getText().toString().length()>=5) {
						// Blocks repeat taps while an upload or post is in flight; messageHandler
						// or a failed SendEvent clears it so the user can retry.
						if (!isSending) {
						// 发送事件
							if (meipai==null) {
								sendToServices();
							}
							else {
								SendEvent();
							}
							isSending = true;
							}
					} else {
						// 错误提示
						(new Dialog(ReleasedVideoActivity.this)).centerToast("至少输入五个字");
					}
				}
			}
		});
		// 返回按钮
		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", R.drawable.avigation_left, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					// 对话框
					cn.ralnelin.Dialog dialog = new cn.ralnelin.Dialog(
							ReleasedVideoActivity.this);
					dialog.confirm("退出此次编辑", new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							// Only a confirmed dialog leaves; the exit goes through
							// ExitApplication, the same path used after a successful post.
							if (!isError) {
								// 退出程序
								ExitApplication.getInstance().exit();
							}
						}
					});
				}
			}
		});
		// 绑定内容视图
		setContentView(R.layout.activity_releasedvideoevent);
		// 初始化
		init();
		
		// The map supplies "cover", "video" and "title", and a non-null map selects the pre-keyed
		// mode for the rest of the screen.
		meipai = (Map<String, String>) getIntent().getSerializableExtra("data");
		
		if (meipai == null) {
			videopath = getIntent().getStringExtra("videopath");
			imageUrl = getIntent().getStringExtra("imageUrl");
			// Builds the preview from the local video file at MINI_KIND size.
			scaleImageView.setImageBitmap(getVideoThumbnail(videopath,MediaStore.Images.Thumbnails.MINI_KIND));
		}else {
			ImageKey = meipai.get("cover");
			VideoKey = meipai.get("video");
			// The title is parsed as HTML so any markup in it shows as styled text rather than raw
			// tags.
			Spanned text = Html.fromHtml((meipai.get("title")));
			editText.setText(text);
			// Loads the cover by its key; the bitmap is set only when the load reports no error.
			AJAX.getImage(ImageKey, null, false, new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						scaleImageView.setImageBitmap((Bitmap)data);
					}
				}
			});
		}
	}
	void init() {
		editText = (EditText) findViewById(R.id.editText);
		scaleImageView = (ImageView) findViewById(R.id.scaleImageView);
	}

	// 缩略图
	public Bitmap getVideoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}
	/**
	 * Runs twice for a local post, each time with a fresh token. The first run (isImage false)
	 * uploads the video, and the second run, started from sendToQiniu's completion, uploads the
	 * image.
	 */
	void sendToServices() {
		_UserBLL.dynamic_requestUploadToken(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					//显示loading
					loading.show();
					//请求七牛Token
					String token = ((JSONObject)data).optString("data");
					//上传到七牛
					// 视频已上传则发送图片
					if (isImage) {
						sendImagesToQiniu(token,imageUrl);
					}else {
						sendToQiniu(token,videopath);	
					}
				} else {
					messageHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	/**
	 * Uploads the image on a new thread; success stores ImageKey and posts the event, and failure
	 * reaches messageHandler.
	 */
	void sendImagesToQiniu(final String token, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (token!=null) {
					String data = url;
					// This takes the last path segment and splits it on a literal "." with the
					// custom split, since String.split would treat "." as a regex. For
					// "/dir/a.b.png" the segment is "a.b.png", split gives ["a","b","png"], and
					// splict[0] is "a".
					String[] splict = split(
							data.split("/")[(data.split("/").length - 1)],
							".");
					// 存储key
					String key = String.format("%s_%s_%s_%s",
							API_QINIU_PREFIX_PNG,
							config.getString("userId"), Calendar
									.getInstance().getTimeInMillis(),
							ReleasedVideoActivity.md5(splict[0]));
					if (!String_.isEmpty(data) && !String_.isEmpty(token)
							&& !String_.isEmpty(key)) {
						// 新建上传manager
						UploadManager manager = new UploadManager();
						manager.put(data, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											org.json.JSONObject res) {
										// Hidden before the result is checked, so loading is off
										// whichever way the upload ends.
										loading.hide();
										// 判断是否包含key
										if (res != null
												&& !String_.isEmpty(res
														.optString("key"))) {
											// The key the server reports is used rather than the
											// local one.
											ImageKey = res
													.optString("key");
											SendEvent();
										} else {
											// 隐藏正在加载
											messageHandler.sendEmptyMessage(0);
										}
									}
								}, null);
					} else {
						// 隐藏正在加载
						messageHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	//上传视频到七牛
	void sendToQiniu(final String token,final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (token!=null) {
					String data = url;
					String[] splict = split(
							data.split("/")[(data.split("/").length - 1)],
							".");
					// 存储key
					String key = String.format("%s_%s_%s_%s",
							API_QINIU_PREFIX_MP4,
							config.getString("userId"), Calendar
									.getInstance().getTimeInMillis(),
							ReleasedVideoActivity.md5(splict[0]));
					if (!String_.isEmpty(data) && !String_.isEmpty(token)
							&& !String_.isEmpty(key)) {
						// 新建上传manager
						UploadManager manager = new UploadManager();
						manager.put(data, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											org.json.JSONObject res) {
										// 判断是否包含key
										if (res != null
												&& !String_.isEmpty(res
														.optString("key"))) {
											// The video key is kept, and the flag makes the next
											// sendToServices upload the image; loading stays shown
											// across both uploads.
											VideoKey = res
													.optString("key");
											isImage = true;
											sendToServices();
										} else {
											messageHandler.sendEmptyMessage(0);
										}
									}
								}, null);
					} else {
						// 隐藏正在加载
						messageHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending failure message so its toast does not run after the screen is gone.
		messageHandler.removeMessages(0);
	}
	/**
	 * The handler is created with the activity, so handleMessage runs on the UI thread and the
	 * upload threads can signal failure through it; every message, whatever its what, takes the
	 * same failure path.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			Dialog.centerToast("提交失败！请重新上传");
			isSending = false;
		}
	};
	void SendEvent() {
		// The post carries the text, ImageKey and VideoKey; the other arguments are passed as
		// fixed constants.
		_UserBLL.dynamic_sendDynamic(2, editText.getText().toString(),ImageKey ,"", VideoKey,306, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					// 通知事件界面刷新数据
					Intent eventBroadcast = new Intent(
							ReleasEventActivity.ACTION_SENDEVENT);
					// The returned event object becomes the broadcast payload after ownUser is
					// added.
					JSONObject json = ((JSONObject) data)
							.optJSONObject("data");
					// 从课程发表的视频作为该课程的作业提交
					int courseId = getIntent().getIntExtra("courseId", 0);
					// A courseId of 0, the default when the extra is absent, means the post was
					// not started from a course; otherwise the new event id is submitted, and that
					// result is ignored.
					if (courseId != 0) {
						_UserBLL.course_submitAssignmen(json.optLong("id"), courseId, new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
							}
						});
					}
					// Copies face, nickname and state from the stored userInfo into the event. If
					// userInfo fails to parse, the catch only logs, and the event is broadcast
					// without ownUser.
					JSONObject ownUser = new JSONObject();
					try {
						// 把自己的数据封装上
						JSONObject userInfo = new JSONObject(
								config.getString(
										"userInfo"));
						ownUser.put("faceSrc",
								userInfo.optString("faceSrc"));
						ownUser.put("nickName",
								userInfo.optString("nickName"));
						ownUser.put("idolState",
								userInfo.optString("idolState"));
						json.put("ownUser", ownUser);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 把新发布的事件数据打包
					eventBroadcast.putExtra("event_data",
							json.toString());
					// 发送广播
					LocalBroadcastManager
							.getInstance(
									ReleasedVideoActivity.this)
							.sendBroadcast(
									eventBroadcast);
					(new Dialog(ReleasedVideoActivity.this)).toast("发布成功");
					// 退出程序
					ExitApplication.getInstance().exit();
				} else {
					// Only re-enables the publish button; no toast is shown on this path.
					isSending = false;
				}
			}
		});
	}
	/**
	 * Returns 32 lowercase hex characters, two per digest byte.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash =
					MessageDigest.getInstance("MD5").digest(
							string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?",
					e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(
					"Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads single-digit bytes, so 0x0A becomes "0a" rather than "a" and the
			// two-chars-per-byte width holds.
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * Splits on a literal separator and returns null if either argument is null. Empty pieces are
	 * kept, so "a." gives ["a",""], and a string without the separator comes back as a one-element
	 * array.
	 */
	public static String[] split(String str, String splitsign) {
		int index;
		if (str == null || splitsign == null) {
			return null;
		}
		ArrayList<String> al = new ArrayList<String>();
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		al.add(str);
		return al.toArray(new String[0]);
	}
	
}
