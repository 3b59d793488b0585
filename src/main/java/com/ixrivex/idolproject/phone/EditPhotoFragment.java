/*
 * Lets the user fill three photo slots, each by camera or from the gallery, and records the chosen
 * paths both in Config and in the static imageUrls list. A tap on one of the three image views
 * sets currentIndex, and getPhoto offers the two sources. onActivityResult then copies the
 * returned path into that slot's field, and initData re-saves the bitmap, stores the path in
 * Config and calls setImage to display it. Paths stored in Config are restored in onCreateView, so
 * filled slots survive leaving the screen. imageUrls and isFinish are set only once all three
 * slots hold a path, and the list then holds them in zj, bs, bs2 order for
 * EditMediaPreviewActivity to upload.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralnelin.CallBack;
import cn.ralnelin.Config;
import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.uc.MenuDialog;
import com.ixrivex.idolproject.picture.Bimp;
import com.ixrivex.idolproject.picture.FileUtils;
import com.ixrivex.idolproject.picture.TestPicActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EditPhotoFragment extends Fragment implements View.OnClickListener {

	private View view;

	private ImageView zj;
	private ImageView bs;
	private ImageView bs2;

	private String zjFileName;
	private String bsFileName;
	private String bs2FileName;

	/**
	 * Camera output paths, held until the camera returns RESULT_OK and only then copied into the
	 * matching file name field. A cancelled capture therefore keeps the slot's previous photo.
	 */
	private String zjFileNameTemp;
	private String bsFileNameTemp;
	private String bs2FileNameTemp;

	/** 表示当前显示的是证件照还是本人照片还是本人照片2 */
	private int currentIndex;

	/**
	 * Read by EditMediaPreviewActivity, which uploads these paths in list order. It is static and
	 * is not cleared in onDestroy, so it keeps its contents after this fragment is gone.
	 */
	public static ArrayList<String> imageUrls = new ArrayList<String>();

	/**
	 * Set true once all three slots hold a path. Nothing in this class resets it to false.
	 */
	public static Boolean isFinish = false;
	public static String ACTION_EDITIMAGE = "ACTION_EDITIMAGE";

	private Config config;

	/**
	 * Records whether each slot has a path. The flags are reset in onDestroy and rebuilt from
	 * Config in initImage.
	 */
	private boolean hasZj, hasBs, hasBs2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new Config(getActivity());
	}

	@Override
	public void onClick(View v) {
		// Every click ends in getPhoto. An unmatched id keeps the previous currentIndex, so that
		// slot is the one refilled.
		switch (v.getId()) {
		case R.id.iv_zj:
			currentIndex = 0;
			break;

		case R.id.iv_bs:
			currentIndex = 1;
			break;
		case R.id.iv_bsz:
			currentIndex = 2;
			break;
		default:
			break;
		}
		getPhoto();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		((BaseActivity) getActivity()).setNavigationBarTitle("上传本人照片");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);

		view = inflater.inflate(R.layout.fragment_editphoto, null);

		TextView tv = (TextView) view.findViewById(R.id.tvhtml_subtext);
		tv.setText(Html.fromHtml(getResources().getString(R.string.eidtdata_subtext)));

		TextView tv2 = (TextView) view.findViewById(R.id.tvhtml_text);
		tv2.setText(Html.fromHtml(getResources().getString(R.string.eidtdata_text)));

		zj = (ImageView) view.findViewById(R.id.iv_zj);
		bs = (ImageView) view.findViewById(R.id.iv_bs);
		bs2 = (ImageView) view.findViewById(R.id.iv_bsz);
		zj.setOnClickListener(this);
		bs.setOnClickListener(this);
		bs2.setOnClickListener(this);

		// Restores paths saved by initData during an earlier visit, so the slots show their photos
		// again.
		zjFileName = config.getString("zjFileName");
		bsFileName = config.getString("bsFileName");
		bs2FileName = config.getString("bs2FileName");

		initImage();

		return view;
	}

	private void initImage() {
		if (!TextUtils.isEmpty(zjFileName)) {
			setBitmapToImageView(zjFileName, zj);
			hasZj = true;
		} else {
			hasZj = false;
		}
		if (!TextUtils.isEmpty(bsFileName)) {
			setBitmapToImageView(bsFileName, bs);
			hasBs = true;
		} else {
			hasBs = false;
		}
		if (!TextUtils.isEmpty(bs2FileName)) {
			setBitmapToImageView(bs2FileName, bs2);
			hasBs2 = true;
		} else {
			hasBs2 = false;
		}
		// The list is rebuilt only when all three slots are set. Otherwise imageUrls keeps
		// whatever it held before.
		if (hasZj && hasBs && hasBs2) {
			isFinish = true;
			imageUrls.clear();
			imageUrls.add(zjFileName);
			imageUrls.add(bsFileName);
			imageUrls.add(bs2FileName);
		}
	}

	private void setBitmapToImageView(String path, ImageView image) {
		int degree = MyHomeFragment.readPictureDegree(path);
		// An unrotated image loads straight from a file URI. A positive angle from
		// readPictureDegree instead decodes the file and shows a rotated copy. If decoding throws
		// IOException, the view keeps its previous image.
		if (degree <= 0) {
			image.setImageURI(Uri.parse("file://" + path));
		} else {
			try {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				Bitmap bitmap = Bimp.revitionImageSize(path);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				image.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	private void setImage() {
		ImageView image = null;
		String path = null;
		if (currentIndex == 0) {
			image = this.zj;
			path = this.zjFileName;
			hasZj = true;
		} else if (currentIndex == 1) {
			image = this.bs;
			path = this.bsFileName;
			hasBs = true;
		} else if (currentIndex == 2) {
			image = this.bs2;
			path = this.bs2FileName;
			hasBs2 = true;
		}
		setBitmapToImageView(path, image);
		if (hasZj && hasBs && hasBs2) {
			isFinish = true;
			imageUrls.clear();
			imageUrls.add(zjFileName);
			imageUrls.add(bsFileName);
			imageUrls.add(bs2FileName);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		((BaseActivity) getActivity()).hiddenNagavitaionBar(false);
		if (!hidden) ((BaseActivity) getActivity()).setNavigationBarTitle("上传本人照片");
		((BaseActivity) getActivity()).setLeftButtonHidder(false);
	}

	private void getPhoto() {
		final MenuDialog dialog = new MenuDialog(getActivity());
		dialog.show();
		String[] menus = { "拍照", "从相册选择" };
		dialog.setMenus(menus);
		dialog.setCallback(new CallBack() {

			@Override
			public void run(boolean isError, Object data) {
				// index is the position of the chosen menu entry: 0 starts the camera and 1 opens
				// the gallery picker.
				int index = (Integer) data;
				dialog.dismiss();
				switch (index) {
				case 0:
					takePicture();
					break;
				case 1:
					/** 清空照片的数据 */
					Bimp.drr.clear();
					// The picker gets the slot number as "count". Its request code 1 is never
					// compared in onActivityResult, because any result other than the camera's is
					// read from Bimp.drr.
					startActivityForResult(new Intent(getActivity(), TestPicActivity.class).putExtra("type", 1)
							.putExtra("count", currentIndex).putExtra("extra", "getPhoto"), 1);

					break;
				}
			}
		});
	}

	private void takePicture() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!outDir.exists()) {
				outDir.mkdirs();
			}

			// Names the photo by the current time in milliseconds with a .jpg suffix, inside the
			// public Pictures directory.
			File outFile = new File(outDir, new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".jpg")
					.toString());

			if (currentIndex == 0) {
				zjFileNameTemp = outFile.getAbsolutePath();
			} else if (currentIndex == 1) {
				bsFileNameTemp = outFile.getAbsolutePath();
			} else if (currentIndex == 2) {
				bs2FileNameTemp = outFile.getAbsolutePath();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			new Dialog(getActivity()).centerToast("请确认已经插入sd卡");
		}
	}

	/**
	 * Runs after every activity result, including cancelled ones. A cancelled pick therefore
	 * re-saves and redisplays the slot's existing path, and an empty path does nothing.
	 */
	private void initData() {
		String path = null;

		if (currentIndex == 0) {
			path = this.zjFileName;
		} else if (currentIndex == 1) {
			path = this.bsFileName;
		} else if (currentIndex == 2) {
			path = this.bs2FileName;
		}
		if (!TextUtils.isEmpty(path)) {
			try {
				Bitmap bm = Bimp.revitionImageSize(path);
				// This takes the file name without extension, so "/p/123.jpg" gives "123". On any
				// exception here setImage does not run, so the slot is neither marked done nor published.
				String baseName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
				FileUtils.saveBitmap(bm, "" + baseName);

				if (currentIndex == 0) {
					config.set("zjFileName", zjFileName);
				} else if (currentIndex == 1) {
					config.set("bsFileName", bsFileName);
				} else if (currentIndex == 2) {
					config.set("bs2FileName", bs2FileName);
				}
			} catch (Exception e) {
				return;
			}
			setImage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared Bimp lists so the next picker session starts empty.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.thubmp.clear();

		hasZj = false;
		hasBs = false;
		hasBs2 = false;

	}

	/**
	 * Separates camera results from gallery picker results, which are started with request code 1.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera result is used only on RESULT_OK. Every other request code falls through to the
		// gallery branch.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (currentIndex == 0) {
					zjFileName = zjFileNameTemp;
				} else if (currentIndex == 1) {
					bsFileName = bsFileNameTemp;
				} else if (currentIndex == 2) {
					bs2FileName = bs2FileNameTemp;
				}
			}
		}

		else if (Bimp.drr != null && Bimp.drr.size() != 0) {
			if (currentIndex == 0) {
				zjFileName = Bimp.drr.get(0);
			} else if (currentIndex == 1) {
				bsFileName = Bimp.drr.get(0);
			} else if (currentIndex == 2) {
				bs2FileName = Bimp.drr.get(0);
			}
		}

		initData();
	}

}
