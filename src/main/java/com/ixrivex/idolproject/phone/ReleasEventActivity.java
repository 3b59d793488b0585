/*
 * Lets the user write a text post, attach up to nine photos from the camera or gallery, and
 * publish it. Selected paths live in the static lists Bimp.drr and Bimp.thubmp, which are shared
 * with the picker. initData copies them into urls, and setImage rebuilds the thumbnail grid with
 * an add tile at the end. Publishing requests one upload token per image, uploads each image to
 * Qiniu on its own thread, and joins the returned keys with commas. When the count of successful
 * uploads equals urls.size(), SendEvent posts the text and the keys; every failure path goes
 * through messageHandler so the user can retry.
 */
package com.ixrivex.idolproject.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;
import cn.ralnelin.Loading;
import cn.ralnelin.String_;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.UserBLL;
import com.ixrivex.idolproject.phone.uc.MenuDialog;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.picture.TestPicActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleasEventActivity extends BaseActivity {

	/**
	 * Every Qiniu key built in sendToQiniu starts with this prefix.
	 */
	public static String API_QINIU_PREFIX_PNG = "IMAGE_PNG";
	public static String API_QINIU_PREFIX_MP4 = "VIEDO_MP4";
	public static String API_QINIU_PREFIX_MP3 = "AUDIO_MP3";
	// 启动activity的请求码
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	/**
	 * SendEvent broadcasts this action locally after a successful post, with the created post as
	 * JSON under "event_data".
	 */
	public static String ACTION_SENDEVENT = "ACTION_SENDEVENT";
	// 图片路径
	private static String picFileFullName;
	// 上传成功后七牛返回的文件key，以逗号分隔
	String Key;

	/**
	 * Margin in pixels on the left, top and right of each grid cell; the bottom margin is zero.
	 */
	private static int MARGIN = 5;

	GridLayout gridLayout;

	EditText editText;
	int startIndex = 1;
	/**
	 * Tallest decoded bitmap height seen across uploads, sent with the post.
	 */
	int height = 0;
	// 是否正在发布中
	Boolean isSending = false;
	Config config;
	Loading loading = new Loading(this);
	/**
	 * Side length of each square thumbnail, computed in onCreate from the screen width.
	 */
	int pictureWidth;
	UserBLL _UserBLL;
	// 索引,主要用于回调
	int index = 0;
	Boolean isCurrentpage = false;

	Dialog Dialog;

	/**
	 * Holds bitmaps decoded for rotated previews and for uploads, so onDestroy can recycle them.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Snapshot of Bimp.drr taken by initData. The upload loop walks this list, and the success
	 * count is compared against its size.
	 */
	List<String> urls = new ArrayList<String>();

	/**
	 * Built on the UI thread, so messages posted from upload threads are handled there. Every
	 * failure posts message 0. The message content is ignored, and the handler hides loading and
	 * clears isSending so publish can be tapped again.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			Dialog.centerToast("提交失败！请重新上传");
			isSending = false;
		}
	};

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
		setContentView(R.layout.activity_releasevent);
		Dialog = new Dialog(this);
		hiddenAllView();
		ExitApplication.getInstance().addActivity(this);
		setNavigationBarTitle("图文");
		// Publishing needs trimmed-length-independent text of at least five characters. For
		// example, "abcd" shows the five-character toast. isSending blocks a second tap while
		// uploads are running.
		setNavigationBarRightButton("发布", -1, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (String_.isEmpty(editText.getText().toString())) {
					new Dialog(ReleasEventActivity.this).centerToast("请先输入内容");
				} else {
					if (editText.getText().toString().length() >= 5) {
						// 防止重复发送
						if (!isSending) {
							sendToServices();
							isSending = true;
						}
					} else {
						new Dialog(ReleasEventActivity.this)
								.centerToast("至少输入五个字");
					}
				}
			}
		});

		setLeftButtonHidder(false);
		setNavigationBarLeftButton("", R.drawable.avigation_left,
				new CallBack() {

					@Override
					public void run(boolean isError, Object data) {
						if (!isError) {
							Dialog dialog = new Dialog(ReleasEventActivity.this);
							dialog.confirm("退出此次编辑", new CallBack() {

								@Override
								public void run(boolean isError, Object data) {
									if (!isError) {
										ExitApplication.getInstance().exit();
									}
								}
							});
						}
					}
				});
		editText = (EditText) findViewById(R.id.releaseventEditText);
		_UserBLL = new UserBLL(this);
		// Screen width minus 100 px split into four columns. For example, a width of 1080 gives
		// (1080 - 100) / 4 = 245 px per thumbnail.
		pictureWidth = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 4;
		gridLayout = (GridLayout) findViewById(R.id.gridLayout);
		init();
		config = new Config(this);

		// The camera app may run long enough for this activity to be recreated, so the pending
		// output path is restored here for onActivityResult.
		if (savedInstanceState != null) {
			picFileFullName = savedInstanceState.getString("ImageUrl");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageUrl", picFileFullName);
	}

	/**
	 * Type 0 seeds the lists with the single "path" extra when one is given; other types render
	 * whatever Bimp already holds. setImage draws nothing, not even the add tile, while no image
	 * is selected.
	 */
	void init() {
		Bimp.max = 0;
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			String filepath = getIntent().getStringExtra("path");
			if (!String_.isEmpty(filepath)) {
				Bimp.drr.add(filepath);
				Bimp.thubmp.add(filepath);
				initData();
				setImage();
			}
		} else {
			gridLayout.removeAllViews();
			initData();
			setImage();
		}
	}

	// 获取TestPicActivity回调的数据
	void initData() {
		urls.clear();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			urls.add(Bimp.drr.get(i));
		}
	}

	/**
	 * Each branch clears the grid first, because setImage only appends views.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera wrote to picFileFullName, so only that path is added, and only on RESULT_OK.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// 赋值文件地址
				gridLayout.removeAllViews();
				Bimp.drr.add(picFileFullName);
				Bimp.thubmp.add(picFileFullName);
				initData();
				setImage();
			}
		} else if (requestCode == 0) {
			gridLayout.removeAllViews();
			initData();
			setImage();
		}
	}

	/**
	 * Each image's EXIF rotation is read with MyHomeFragment.readPictureDegree. Rotated images are
	 * decoded by Bimp.revitionImageSize and turned with a Matrix; the others load by file URI into
	 * the Drawee view. The add tile is appended last.
	 */
	void setImage() {
		startIndex = Bimp.drr.size();
		if (startIndex > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				SimpleDraweeView image = new SimpleDraweeView(this);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.setMargins(MARGIN, MARGIN, MARGIN, 0);
				lp.width = pictureWidth;lp.height = pictureWidth;
				image.setLayoutParams(lp);
				// Reads thubmp at the same index as drr, so both lists must stay the same length.
				String url = Bimp.thubmp.get(i);
				int degree = MyHomeFragment.readPictureDegree(url);
				if (degree > 0) {
					try {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						Bitmap bitmap = Bimp.revitionImageSize(url);
						bitmaps.add(bitmap);
						Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0,
								0, bitmap.getWidth(), bitmap.getHeight(),
								matrix, true);
						image.setImageBitmap(rotatedBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					image.setImageURI(Uri.parse("file://" + Bimp.thubmp.get(i)));

				}
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				gridLayout.addView(image);
			}
			addView();
		}
	}

	/**
	 * Clears the static Bimp lists so the next editor starts empty, recycles the decoded bitmaps,
	 * and drops any pending failure message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gridLayout.removeAllViews();
		Bimp.drr.clear();
		Bimp.thubmp.clear();
		for (Bitmap b : bitmaps) {
			if (b != null) {
				b.recycle();
			}
		}
		messageHandler.removeMessages(0);
	}

	/**
	 * The child count includes this tile. With 8 images plus the tile (9 children), the menu still
	 * opens; with 9 images plus the tile (10 children), the limit toast shows instead.
	 */
	void addView() {
		ImageView image = new ImageView(this);
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.setMargins(MARGIN, MARGIN, MARGIN, 0);
		lp.width = pictureWidth;lp.height = pictureWidth;
		image.setLayoutParams(lp);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gridLayout.getChildCount() <= 9) {
					final MenuDialog dialog = new MenuDialog(
							ReleasEventActivity.this);
					dialog.show();
					String[] menus = { "拍照", "从相册选择" };
					dialog.setMenus(menus);
					dialog.setCallback(new CallBack() {

						@Override
						public void run(boolean isError, Object data) {
							// Item 0 opens the camera. Item 1 opens TestPicActivity with request
							// code 0, which onActivityResult matches, and passes the number of
							// images already chosen (child count minus the tile).
							switch ((Integer) data) {
							case 0:
								takePicture();
								dialog.dismiss();
								break;

							case 1:
								startActivityForResult(new Intent(
										ReleasEventActivity.this,
										TestPicActivity.class)
										.putExtra("type", 0)
										.putExtra("count",
												gridLayout.getChildCount() - 1),
										0);
								dialog.dismiss();
								break;

							default:
								break;
							}
						}
					});
				} else {
					new Dialog(ReleasEventActivity.this).centerToast("最多只能选9张");
				}
			}
		});
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(R.drawable.dynamic_send_addnew_icon);
		gridLayout.addView(image, gridLayout.getChildCount());
	}

	// 获取Token
	void GetToken() {
		_UserBLL.dynamic_requestUploadToken(new CallBack() {

			@Override
			public void run(boolean isError, Object data) {

			}
		});
	}

	/**
	 * Resets the success counter and the key list so a retry starts from zero. One token request
	 * is made per image, and each callback uploads the image at its own position.
	 */
	void sendToServices() {
		// 重新上传时从头计数
		index = 0;
		Key = null;
		for (int i = 0; i < urls.size(); i++) {
			// The callback reads this captured loop position; the field of the same name counts
			// finished uploads.
			final int index = i;
			_UserBLL.dynamic_requestUploadToken(new CallBack() {

				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						loading.show();
						String token = ((JSONObject) data).optString("data");
						if (index == urls.size() - 1) {
							sendToQiniu(token, urls.get(index), true);
						} else
							sendToQiniu(token, urls.get(index), false);
					} else {
						messageHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	}

	/**
	 * Splits on a literal separator rather than a regex, unlike String.split. For example,
	 * ("a.b.jpg", ".") gives ["a", "b", "jpg"]. Input with no separator gives a one-element array,
	 * and a null argument returns null.
	 */
	public static String[] split(String str, String splitsign) {
		int index;
		if (str == null || splitsign == null)
			return null;
		ArrayList<String> al = new ArrayList<String>();
		while ((index = str.indexOf(splitsign)) != -1) {
			al.add(str.substring(0, index));
			str = str.substring(index + splitsign.length());
		}
		al.add(str);
		return al.toArray(new String[0]);
	}

	/**
	 * Encodes as PNG; PNG is lossless, so the quality value 100 has no effect.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * The key takes the form prefix_userId_millis_md5(name). For example, "/sdcard/DCIM/a.jpg"
	 * yields the name "a" from the part before its first dot. The image is decoded, turned by its
	 * EXIF degree, and encoded as PNG before upload.
	 */
	void sendToQiniu(final String token, final String url, final Boolean isEnd) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					if (token != null) {
						String[] urlstrings = url.split("/");
						String urlpath = urlstrings[urlstrings.length - 1];
						String[] fils = split(urlpath, ".");
						String key = String.format("%s_%s_%s_%s", API_QINIU_PREFIX_PNG,
								config.getString("userId"),
								Calendar.getInstance().getTimeInMillis(),
								md5(fils[0]));
						Bitmap photo = Bimp.revitionImageSize(url);
						bitmaps.add(photo);
						if (null != photo) {
							// Keeps the largest height across all images; the value is read from
							// the decoded bitmap before any rotation.
							if (height < photo.getHeight()) {
								height = photo.getHeight();
							}
							int degree = MyHomeFragment.readPictureDegree(url);
							if (degree > 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(degree);
								photo = Bitmap.createBitmap(photo, 0, 0,
										photo.getWidth(), photo.getHeight(),
										matrix, true);
							}
							byte[] data = Bitmap2Bytes(photo);

							if (data != null&& !String_.isEmpty(token) && !String_.isEmpty(key)) {
								new UploadManager().put(data, key, token,
										new UpCompletionHandler() {
											@Override
											public void complete(
													String fileKey,
													ResponseInfo info,
													JSONObject response) {
												// index counts successful uploads; SendEvent runs
												// once every upload carried a key. A failed
												// callback posts message 0 instead of publishing.
												if (response != null
														&& !String_.isEmpty(response
																.optString("key"))) {
													index++;
													// Keys are appended in completion order. For
													// example, the first success gives "k1", and the
													// second gives "k1,k2".
													Key = addString(Key,response.optString("key"));
													if (index == urls.size()) {
														SendEvent();
													}
												} else {
													messageHandler
															.sendEmptyMessage(0);
												}
											}
										}, null);
							} else {
								messageHandler.sendEmptyMessage(0);
							}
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

	/**
	 * Joins keys with commas and skips the comma while the list is empty. For example, (null, "a")
	 * gives "a", and ("a", "b") gives "a,b".
	 */
	String addString(String key, String newKey) {
		if (!String_.isEmpty(key)) {
			return String.format("%s,%s", key, newKey);
		}
		return newKey;
	}

	// 调用发布接口
	void SendEvent() {
		loading.hide();
		_UserBLL.dynamic_sendDynamic(0, editText.getText().toString()
				.trim(), Key, "", "", height, new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				if (!isError) {
					JSONObject json = ((JSONObject) data)
							.optJSONObject("data");
					JSONObject ownUser = new JSONObject();
					try {
						JSONObject userInfo = new JSONObject(config
								.getString("userInfo"));
						ownUser.put("faceSrc", userInfo.optString("faceSrc"));
						ownUser.put("nickName", userInfo.optString("nickName"));
						ownUser.put("idolState", userInfo.optString("idolState"));
						json.put("ownUser", ownUser);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(ACTION_SENDEVENT);
					intent.putExtra("event_data", json.toString());
					LocalBroadcastManager.getInstance(ReleasEventActivity.this)
							.sendBroadcast(intent);
					new Dialog(ReleasEventActivity.this).toast("发布成功");
					ExitApplication.getInstance().exit();
				} else {
					isSending = false;
				}
			}
		});
	}

	/**
	 * Returns 32 lowercase hex digits. Bytes below 0x10 get a leading zero so each byte gives two
	 * digits; for example, 0x0a becomes "0a". MD5 and UTF-8 are required on every Java platform,
	 * so the catches only wrap the checked exceptions.
	 */
	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Does nothing unless external storage is mounted.
	 */
	public void takePicture() {
		// 判断内置或外置SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 实例化摄影Intent，指定照片动作
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 以系统当前时间命名图片名称
			File outDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// Names the file by current time in millis inside the public Pictures directory. The
			// path is stored in picFileFullName so onActivityResult can add it.
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			// 把文件地址转换成Uri格式，并加到Intent的EXTRAOUTPUT字段中
			Uri uri = Uri.fromFile(outFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 限制质量

			// 显示系统相机程序，以便让用户选择拍照
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * Back opens the same exit confirmation as the left navigation button; other keys are not
	 * handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Dialog dialog = new Dialog(ReleasEventActivity.this);
			dialog.confirm("退出此次编辑", new CallBack() {

				@Override
				public void run(boolean isError, Object data) {
					if (!isError) {
						ExitApplication.getInstance().exit();
					}
				}
			});
		}
		return false;
	}
}
