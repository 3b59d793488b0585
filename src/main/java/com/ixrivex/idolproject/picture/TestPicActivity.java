/*
 * Lists the device's image buckets in a grid, showing each bucket's newest image, name and count.
 * Tapping a bucket starts the image grid screen for a result, passing that bucket's list, the
 * incoming type and a selection limit. This screen finishes on any result that comes back.
 */
package com.ixrivex.idolproject.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrivex.idolproject.ExitApplication;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.BaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表：点一个相册进 ImageGridActivity，type 原样传下去；发布图文（type 0、4）还能选 9 - count 张，
 * 其他选 1 张。选完（网格页关闭）本页也关闭。
 */
public class TestPicActivity extends BaseActivity {
	List<ImageBucket> dataList;
	int type;
	int maxcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		setLeftButtonHidder(false);
		setNavigationBarTitle("相册");
		ExitApplication.getInstance().addActivity(this);
		type = getIntent().getIntExtra("type", 0);
		// Type 4 with count 3 gives 9 - 3 = 6. A missing count reads as 0, giving 9. Any other
		// type gives 1.
		maxcount = type == 0 || type == 4 ? 9 - getIntent().getIntExtra("count", 0) : 1;
		AlbumHelper helper = AlbumHelper.getHelper();
		// init must come before the query because the helper's resolver is only set there. The
		// shared helper keeps the application context's resolver, not one tied to this activity.
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return dataList.size();
			}

			public Object getItem(int position) {
				return dataList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
				// Index 0 exists for every bucket, since a bucket is created only when an image is
				// read. Because of the DATE_ADDED descending order, it is the newest image.
				ImageBucket bucket = dataList.get(position);
				((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(
						FileUtils.getSmallBitmap(bucket.imageList.get(0).thumbnailPath));
				((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
				((TextView) convertView.findViewById(R.id.count)).setText("" + bucket.count);
				return convertView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivityForResult(new Intent(TestPicActivity.this, ImageGridActivity.class)
						.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList)
						.putExtra("type", type).putExtra("maxcount", maxcount), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes for any request or result code, including a cancel from the grid screen.
		finish();
	}
}
