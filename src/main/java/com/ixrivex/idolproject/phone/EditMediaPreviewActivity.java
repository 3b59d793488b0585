/*
 * Shows the recorded video from the MediaObject passed in the intent and, when the commit button
 * is pressed, uploads the photos and then the video before filing an application. Upload runs as a
 * chain: sendImagesToServices asks for one upload token per path in EditPhotoFragment.imageUrls,
 * and each token starts a background sendImagesToQiniu. When the last slot of imageKeys is filled,
 * the joined keys go into imagesKey and sendVideoToServices starts. The video upload sets videoKey
 * and calls SendEvent, which submits both keys through UserBLL. Failures along the chain post to
 * messageHandler, which hides the loading view and shows a retry toast.
 */
package com.ixrivex.idolproject.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.Loading;
import cn.ralnelin.String_;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.picture.Bimp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.vcamera.BaseVcamearActivity;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * 录制视频播放页
 * 
 */
public class EditMediaPreviewActivity extends BaseVcamearActivity implements View.OnClickListener {
	UserBLL _UserBLL;
	/**
	 * Collects each bitmap decoded for upload so onDestroy can recycle them. A failed decode adds
	 * a null entry, which is skipped there.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	// 播放器
	private MediaPlayer mAudioPlayer;

	Config config;

	/**
	 * Action of the local broadcast sent by SendEvent after a successful application.
	 */
	public static final String EDITMEDIAPREVIEW = "editmediapreview";

	/** media对象 */
	private MediaObject mMediaObject;

	/**
	 * Screen width in pixels, used to make the preview area square.
	 */
	private int mWindowWidth;

	Dialog Dialog;
	Loading loading;
	/** 视频播放控件 */
	private VideoView mVideoView;

	/** 主题图片 */
	private ImageView mRecordThemeImage;

	/** 主题图片控件 */
	FrameLayout imageFrameLayout;

	String passportUrl;
	// meida key
	String imagesKey;
	/**
	 * Holds one slot per path in EditPhotoFragment.imageUrls. A slot stays null until that image's
	 * upload returns a key, and the video upload waits until no slot is null.
	 */
	String[] imageKeys;
	String videoKey;
	String videoPath;

	/**
	 * Each upload failure path sends message 0 here, and the handler ignores the message content.
	 * Upload callbacks may run off the main thread, so routing through this handler keeps the
	 * loading and toast calls on the thread that created the activity.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			Dialog.centerToast("提交失败！请重新上传");
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_UserBLL = new UserBLL(this);
		ExitApplication.getInstance().addActivity(this);
		config = new Config(this);
		Dialog = new Dialog(this);
		loading = new Loading(this);
		// 获取编辑对象
		mMediaObject = (MediaObject) getIntent().getSerializableExtra("extra_media_object");
		// Without a MediaObject there is nothing to preview, so the activity finishes before
		// setContentView and no views are bound.
		if (mMediaObject == null) {
			Toast.makeText(this, R.string.record_read_object_faild, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 保持屏幕常亮
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// 窗口宽度
			mWindowWidth = DeviceUtils.getScreenWidth(this);
			setContentView(R.layout.activity_editmedia_preview);
			commitButton = (Button) findViewById(R.id.commitButton);
			commitButton.setOnClickListener(this);
			mVideoView = (VideoView) findViewById(R.id.record_preview);
			mRecordThemeImage = (ImageView) findViewById(R.id.record_theme_image);
			mVideoView.setOnClickListener(this);
			imageFrameLayout = (FrameLayout) findViewById(R.id.imageFrameLayout);
			// Sets the preview container height to the window width, making it square, e.g. 1080
			// by 1080 on a screen 1080 pixels wide.
			findViewById(R.id.record_layout).getLayoutParams().height = mWindowWidth;
			videoPath = mMediaObject.getOutputTempVideoPath();
			// The thumbnail covers the video until it is tapped. ThumbnailUtils returns null if
			// the file cannot be decoded, which leaves the image view empty.
			mRecordThemeImage.setImageBitmap(getVideoThumbnail(mMediaObject.getOutputTempVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND));
			mRecordThemeImage.setOnClickListener(this);
			mVideoView.setVideoPath(mMediaObject.getOutputTempVideoPath());
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Shows the thumbnail frame again at the end of playback, so the next tap on
					// it starts playback again.
					imageFrameLayout.setVisibility(View.VISIBLE);
				}
			});
			findViewById(R.id.title_left).setOnClickListener(this);
		}

	}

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

	/** 提交按钮 */
	Button commitButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.record_preview:

			// Tapping the video toggles between play and pause. The separate audio player is
			// toggled along with it only when one exists.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mAudioPlayer != null) {
					mAudioPlayer.pause();
				}
			} else {
				mVideoView.start();
				if (mAudioPlayer != null) {
					mAudioPlayer.start();
				}
			}

			break;
		case R.id.record_theme_image:
			// Hides the thumbnail overlay before toggling playback so the video underneath becomes
			// visible.
			imageFrameLayout.setVisibility(View.INVISIBLE);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				if (mAudioPlayer != null) {
					mAudioPlayer.pause();
				}
			} else {
				mVideoView.start();
				if (mAudioPlayer != null) {
					mAudioPlayer.start();
				}
			}
			break;
		case R.id.commitButton:
			sendImagesToServices();
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		// On Gingerbread and later, the platform reports whether primary external storage is
		// removable. Older versions fall back to treating a "removed" storage state as removable.
		if (DeviceUtils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return "removed".equals(Environment.getExternalStorageState());
	}

	/**
	 * 
	 * getVideoThumbnail(获取视频的缩略图)
	 * 
	 * @param videopath
	 *            视频的全路径地址
	 * @param kind
	 *            缩略图的类型，见 MediaStore.Images.Thumbnails
	 */

	public Bitmap getVideoThumbnail(String videopath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videopath, kind);
	}

	/**
	 * Requests an upload token and ignores the result.
	 */
	void GetToken() {
		_UserBLL.dynamic_requestUploadToken(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
			}

		});
	}

	/**
	 * 图片上传
	 * */
	void sendImagesToServices() {
		final List<String> images = EditPhotoFragment.imageUrls;
		// Sizing the array to the list fixes how many keys must arrive before the video upload
		// starts. With an empty list the loop never runs, so nothing is uploaded and no
		// application is sent.
		imageKeys = new String[images.size()];
		for (int i = 0; i < images.size(); i++) {
			// Each request captures its own index and path, so the callbacks can finish in any
			// order and still write to the right slot of imageKeys.
			final Integer fi = i;
			final String url = images.get(i);
			_UserBLL.dynamic_requestUploadToken(new CallBack() {
				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						loading.show();
						// The token is read from the "data" field of the JSON response. optString
						// gives an empty string when that field is missing.
						String token = ((JSONObject) data).optString("data");
						sendImagesToQiniu(token, url, fi);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				}

			});
		}
	}

	/**
	 * 视频上传
	 * */
	void sendVideoToServices() {
		_UserBLL.dynamic_requestUploadToken(new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					String token = ((JSONObject) data).optString("data");
					loading.show();
					sendVideoToQiniu(token, videoPath);
				} else {
					messageHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	// 按分隔符拆分字符串，分隔符按字面匹配
	public static String[] split(String str, String splitsign) {
		int index;
		if (str == null || splitsign == null)
			return null;
		ArrayList<String> al = new ArrayList<String>();
		// Loops until no separator remains, matching the separator literally rather than as a
		// regex. "a.b.png" split on "." gives ["a", "b", "png"], and "a." gives ["a", ""]. A
		// string without the separator comes back as a one-element array.
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		al.add(str);
		return al.toArray(new String[0]);
	}

	/**
	 * Prefixes placed at the start of each upload key to mark the media type.
	 */
	public static String API_QINIU_PREFIX_PNG = "IMAGE_PNG";
	public static String API_QINIU_PREFIX_MP4 = "VIEDO_MP4";
	public static String API_QINIU_PREFIX_MP3 = "AUDIO_MP3";

	void sendImagesToQiniu(final String token, final String url, final int index) {
		new Thread(new Runnable() {
			public void run() {

				try {
					if (token != null) {
						String[] urlParts = url.split("/");
						String fileName = urlParts[urlParts.length - 1];
						String[] nameParts = split(fileName, ".");
						// The key joins the prefix, the user id, the current time in milliseconds
						// and the MD5 of the file name before its first dot. For example,
						// "/sdcard/p/123.jpg" hashes "123".
						String code = md5(nameParts[0]);

						final String key = String.format("%s_%s_%s_%s", API_QINIU_PREFIX_PNG,
								config.getString("userId"), Calendar.getInstance().getTimeInMillis(), code);
						Bitmap bitmap = Bimp.revitionImageSize(url);
						bitmaps.add(bitmap);
						// A null decode ends this image's upload with the failure message, and the
						// other images' uploads carry on.
						if (bitmap == null) {
							messageHandler.sendEmptyMessage(0);
							return;
						}
						// Rotates by the angle MyHomeFragment.readPictureDegree reports for the
						// file. A zero or negative angle leaves the bitmap as decoded.
						int degree = MyHomeFragment.readPictureDegree(url);
						if (degree > 0) {
							Matrix matrix = new Matrix();
							matrix.postRotate(degree);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
									true);
						}
						// Encodes as PNG, which is lossless, so the quality value 100 has no
						// effect.
						byte[] bytes = Bitmap2Bytes(bitmap);
						if (bytes != null && !String_.isEmpty(token) && !String_.isEmpty(key)) {
							// The trailing null passes no upload options to UploadManager.put.
							new UploadManager().put(bytes, key, token, new UpCompletionHandler() {
								@Override
								public void complete(String keys, ResponseInfo rinfo,
										JSONObject response) {
									if (response != null && !String_.isEmpty(response.optString("key"))) {
										// Keys keep the order of imageUrls: the ID photo's key first.
										imageKeys[index] = response.optString("key");
										// 所有图片上传完成后开始上传视频
										if (!Arrays.asList(imageKeys).contains(null)) {
											// Joins the keys in slot order, whatever order their
											// uploads finished in. For example, three keys give
											// "k0,k1,k2".
											imagesKey = TextUtils.join(",", imageKeys);
											sendVideoToServices();
										}
									} else {
										messageHandler.sendEmptyMessage(0);
									}
								}

							}, null);
						} else {
							messageHandler.sendEmptyMessage(0);
						}
					}
				} catch (IOException e) {

					e.printStackTrace();
					messageHandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	void sendVideoToQiniu(final String token, final String url) {
		new Thread(new Runnable() {
			public void run() {

				if (token != null) {
					String[] urlParts = url.split("/");
					String fileName = urlParts[urlParts.length - 1];
					String[] nameParts = split(fileName, ".");
					String code = md5(nameParts[0]);
					// Uses the same key scheme as the images but with the MP4 prefix. The file is
					// then uploaded by its path rather than as bytes.
					final String key = String.format("%s_%s_%s_%s", API_QINIU_PREFIX_MP4, config.getString("userId"),
							Calendar.getInstance().getTimeInMillis(), code);
					if (!String_.isEmpty(url) && !String_.isEmpty(token) && !String_.isEmpty(key)) {
						new UploadManager().put(url, key, token, new UpCompletionHandler() {
							@Override
							public void complete(String keys, ResponseInfo rinfo,
									JSONObject response) {
								// Hides the loading view on both outcomes. On failure it is hidden
								// again through messageHandler.
								loading.hide();
								if (response != null && !String_.isEmpty(response.optString("key"))) {
									videoKey = response.optString("key");
									SendEvent();
								} else {
									messageHandler.sendEmptyMessage(0);
								}
							}

						}, null);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();

	}

	/**
	 * Appends value after a comma, or returns value alone when s is empty. For example, ("a", "b")
	 * gives "a,b" and ("", "b") gives "b".
	 */
	String addString(String s, String value) {
		if (!String_.isEmpty(s)) {
			return String.format("%s,%s", s, value);
		} else {
			return value;
		}
	}

	/**
	 * Submits the video key and the comma-joined image keys. On success it broadcasts
	 * EDITMEDIAPREVIEW locally, finishes EditActivity through its static reference and asks
	 * ExitApplication to exit. On failure the user stays on this screen and can press commit
	 * again.
	 */
	void SendEvent() {
		_UserBLL.info_applyBecomeIdol(videoKey, imagesKey, new CallBack() {
			@Override
			public void run(boolean isError, Object data) {
				if (isError) {
					new Dialog(EditMediaPreviewActivity.this).toast("申请失败，请重新提交申请");
				} else {
					new Dialog(EditMediaPreviewActivity.this).toast("申请成功，请等待审核");
					// 发送更新广播
					Intent i = new Intent();
					i.setAction(EDITMEDIAPREVIEW);
					LocalBroadcastManager.getInstance(EditMediaPreviewActivity.this).sendBroadcast(i);
					EditActivity.editActivity.finish();
					ExitApplication.getInstance().exit();
				}
			}
		});

	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Returns the MD5 digest of the string's UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads values below 0x10 to two digits, so byte 0x0a becomes "0a" rather than "a",
			// keeping the result at a fixed length.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmaps decoded for upload, skipping null entries from failed decodes.
		for (Bitmap bit : bitmaps) {
			if (bit != null)
				bit.recycle();
		}
	}

}
