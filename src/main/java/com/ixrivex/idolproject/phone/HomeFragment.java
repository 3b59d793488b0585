/*
 * Home tab with a two-page ViewPager, hot and new, kept in step with the host BaseActivity's
 * segment control. Swiping sets the segment focus without a callback, and tapping a segment moves
 * the pager. The host must be a BaseActivity, because its bar is cast and changed directly.
 * setTitle resets the shared navigation bar each time the fragment is created or shown again.
 */
package com.ixrivex.idolproject.phone;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.uc.BestGrid;
import com.ixrivex.idolproject.phone.uc.NewEvent;

/**
 * 作业：热门 (BestGrid) / 最新 (NewEvent)，导航栏的分段控件与 classViewPager 同步
 */
public class HomeFragment extends Fragment {
	String[] titles = new String[] { "热门", "最新" };
	/**
	 * Created once per onCreateView; each view is also the pager's key object for its page.
	 */
	View[] pages;
	ViewPager classViewPager;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden)
			setTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the fragment's root takes default layout params.
		View view = inflater.inflate(R.layout.fragment_home, null);
		pages = new View[] { new BestGrid(getActivity()), new NewEvent(getActivity()) };
		classViewPager = (ViewPager) view.findViewById(R.id.classViewPager);
		classViewPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself, so identity is enough.
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		classViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// Moves the segment focus without calling back, so this does not loop with the tap
			// callback.
			public void onPageSelected(int position) {
				((BaseActivity) getActivity()).setSegmentControll(titles, titles[position]);
			}
		});
		((BaseActivity) getActivity()).setSegmentControll(titles, new CallBack() {
			public void run(boolean isError, Object data) {
				// data is the tapped segment's Integer index, 0 or 1.
				classViewPager.setCurrentItem((Integer) data);
			}
		});
		setTitle();
		return view;
	}

	void setTitle() {
		BaseActivity activity = (BaseActivity) getActivity();
		// Hides everything first, then shows only what this tab uses, since other screens may have
		// changed the shared bar.
		activity.hiddenAllView();
		activity.hiddenNagavitaionBar(false);
		activity.setNavigationBarTitle("");
		activity.hiddenSegmentControll(false);
		// Reads the pager, so it must run after classViewPager is set.
		activity.setSegmentControll(titles, titles[classViewPager.getCurrentItem()]);
	}
}
