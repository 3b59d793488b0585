/*
 * Full-screen photo pager. It parses the "data" extra as a JSON array, builds one Fresco view per
 * photo from its "source" URL, opens at the "index" extra, and closes when any photo is tapped.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralnelin.JSON;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;

import org.json.JSONArray;

/**
 * 全屏看图："data" 为 [{source}]，从第 "index" 张开始，点图片返回
 */
public class HotelPhotosActivity extends Activity {
	JSONArray images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allphotoes);
		// Returns null when the extra is missing or not a JSON array.
		images = JSON.parses(getIntent().getStringExtra("data"));
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated with no parent, so the layout's root must be a SimpleDraweeView.
				SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(HotelPhotosActivity.this)
						.inflate(R.layout.simpledrawees, null);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A missing "source" gives an empty string and so an empty image.
				image.setImageURI(Uri.parse(images.optJSONObject(position).optString("source")));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Added with MATCH_PARENT, because the inflated view has no parent params.
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the pager knows the page count; ViewPager clamps an index past
		// the end to the last page.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
