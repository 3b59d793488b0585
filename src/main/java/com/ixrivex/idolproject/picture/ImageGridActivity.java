/*
 * An image picker screen that shows a grid of images passed in the intent and lets the user select
 * up to maxcount of them. Confirming appends each selected image path and thumbnail path to the
 * static Bimp.drr and Bimp.thubmp lists. It then acts according to the type extra: return a
 * result, broadcast the paths, open the cropping screen, or open the event release screen. The
 * confirm button and test(), which a tap triggers in single-pick mode, run the same steps.
 */
package com.ixrivex.idolproject.picture;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.ralnelin.Dialog;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.BaseActivity;
import com.ixrivex.idolproject.phone.CutPictureActivity;
import com.ixrivex.idolproject.phone.ReleasEventActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGridActivity extends BaseActivity {
	/**
	 * Intent key for the serialized List of ImageItem that fills the grid.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Action of the local broadcast that carries the chosen paths when type is 1.
	 */
	public static final String RESULE_APPLAY = "APPLAY";
	AlbumHelper helper;
	Button bt;
	ImageGridAdapter adapter;
	GridView gridView;
	List<ImageItem> dataList;
	int type;
	/**
	 * From the intent, default 9. A value of 1 switches to single-pick mode: the confirm button is
	 * hidden and tapping an image confirms at once.
	 */
	int maxcount;
	Dialog dialog;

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
		this.setContentView(R.layout.activity_image_grid);
		this.setLeftButtonHidder(false);
		this.setNavigationBarTitle("选择图片");
		// Registered with ExitApplication, whose exit() types 1 and 4 call in place of finish().
		ExitApplication.getInstance().addActivity(this);
		maxcount = getIntent().getIntExtra("maxcount", 9);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		type = getIntent().getIntExtra("type", 0);
		dialog = new cn.ralnelin.Dialog(this);
		initView();
		// bt is looked up after initView; the text callback set there only reads bt when the
		// selection count changes later.
		bt = (Button) findViewById(R.id.bt);
		if (maxcount == 1) {
			bt.setVisibility(View.GONE);
		} else {
			bt.setVisibility(View.VISIBLE);
		}
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				// The selected items are the values of the adapter's map. Their paths are appended
				// to the Bimp lists, so anything already in them stays ahead of them.
				Iterator<ImageItem> it = adapter.map.values().iterator();
				for (; it.hasNext();) {
					ImageItem itme = it.next();
					Bimp.drr.add(itme.imagePath);
					Bimp.thubmp.add(itme.thumbnailPath);
				}
				// The check is on the total size of Bimp.drr. Type values other than 0 to 4 fall
				// through the switch and do nothing.
				if (Bimp.drr.size() > 0) {
					switch (type) {
					case 0:
						// Type 0 returns result code 0 and closes; the Bimp lists hold the
						// selection for the caller.
						setResult(0);
						finish();
						break;
					case 1:
						setResult(1);
						// Type 1 sends both path lists, under "drr" and "thubmp", by local
						// broadcast.
						Intent intent1 = new Intent(RESULE_APPLAY);
						intent1.putStringArrayListExtra("drr", Bimp.drr);
						intent1.putStringArrayListExtra("thubmp", Bimp.thubmp);
						LocalBroadcastManager.getInstance(ImageGridActivity.this).sendBroadcast(intent1);
						ExitApplication.getInstance().exit();
						break;
					case 2:
					case 3:
						// Types 2 and 3 open the cropping screen with the first path in Bimp.drr
						// and pass the type along.
						startActivity(new Intent(ImageGridActivity.this, CutPictureActivity.class).putExtra("type", type).putExtra("imageUrl", Bimp.drr.get(0)));
						finish();
						break;
					case 4:// 发布活动
						// Type 4 opens the event release screen with the images extra and type 4.
						startActivity(new Intent(ImageGridActivity.this, ReleasEventActivity.class).putStringArrayListExtra("images", list).putExtra("type", 4));
						ExitApplication.getInstance().exit();
						break;
					}
				} else {
					dialog.centerToast("请至少选择一张图片！");
				}

			}
		});
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, maxcount);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// The button label becomes the selection count as a bare number.
				bt.setText(count + "");

			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws the grid after a tap; in single-pick mode the tap also confirms.
				adapter.notifyDataSetChanged();
				if (maxcount == 1) {
					test();
				}
			}
		});
	}

	/**
	 * Same confirmation steps as the button's handler, used when only one image may be picked.
	 */
	public void test() {
		ArrayList<String> list = new ArrayList<String>();
		Iterator<ImageItem> it = adapter.map.values().iterator();
		for (; it.hasNext();) {
			ImageItem itme = it.next();
			Bimp.drr.add(itme.imagePath);
			Bimp.thubmp.add(itme.thumbnailPath);
		}
		if (Bimp.drr.size() > 0) {
			switch (type) {
			case 0:
				setResult(0);
				finish();
				break;
			case 1:
				setResult(1);
				Intent intent1 = new Intent(RESULE_APPLAY);
				intent1.putStringArrayListExtra("drr", Bimp.drr);
				intent1.putStringArrayListExtra("thubmp", Bimp.thubmp);
				LocalBroadcastManager.getInstance(ImageGridActivity.this).sendBroadcast(intent1);
				ExitApplication.getInstance().exit();
				break;
			case 2:
			case 3:
				startActivity(new Intent(this, CutPictureActivity.class).putExtra("type", type).putExtra("imageUrl", Bimp.drr.get(0)));
				finish();
				break;
			case 4:// 发布活动
				startActivity(new Intent(ImageGridActivity.this, ReleasEventActivity.class).putStringArrayListExtra("images", list).putExtra("type", 4));
				ExitApplication.getInstance().exit();
				break;
			}
		} else {
			dialog.centerToast("请至少选择一张图片！");
		}
	}
}
