/*
 * Supplies one SimpleDraweeView page for each element of a JSON image array, loading that
 * element's "source" URL. instantiateItem creates a page on demand, adds it to the container and
 * records it in list, and destroyItem removes it from both; because the page view is itself the
 * key object, isViewFromObject is a plain identity check. Tapping a page opens HotelPhotosActivity
 * with the whole array as a JSON string and the tapped index.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.HotelPhotosActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ImagePagerAdapter extends PagerAdapter {

	Context context;

	JSONArray images;

	public ImagePagerAdapter(Context context, JSONArray images) {
		this.context = context;
		this.images = images;
	}

	List<SimpleDraweeView> list = new ArrayList<SimpleDraweeView>();

	@Override
	public void destroyItem(View container, int position, Object object) {
		// remove the page's own view; list indices drift once pages are re-created
		SimpleDraweeView view = (SimpleDraweeView) object;
		list.remove(view);
		((ViewPager) container).removeView(view);
	}

	@Override
	public int getCount() {
		return images.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		SimpleDraweeView image = (SimpleDraweeView) LayoutInflater.from(context)
				.inflate(R.layout.simpledrawees, null);
		image.setImageURI(Uri.parse(images.optJSONObject(position).optString(
				"source")));
		// Final copy for the click listener, so each page opens the viewer at its own index.
		final int ps = position;
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,
						HotelPhotosActivity.class).putExtra("data",
						images.toString()).putExtra("index", ps));
			}
		});

		// Pages fill the pager's width, and their height wraps the image.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		list.add(image);
		return image;
	}
}
