/*
 * Builds every screen as a vertical LinearLayout: the inflated navigation bar on top, then a
 * FrameLayout that fills the rest. The setContentView overrides put a subclass's layout into that
 * FrameLayout, and the setters show, hide and bind the bar's title, buttons and segment control.
 * Subclasses must call super.onCreate before using any of them, because the views are only looked
 * up there. The left button finishes the screen unless a left callback is set.
 */
package com.ixrivex.idolproject.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;
import com.ixrivex.idolproject.phone.uc.SegumentControll;

import java.util.Arrays;

/**
 * Every screen's navigation bar sits above the layout the screen sets. The bar is built in
 * onCreate, so screens may set it up before setContentView.
 */
public class BaseActivity extends Activity {

	LinearLayout rootLayout;
	View navigationBar;
	/**
	 * Receives the subclass's layout through the setContentView overrides.
	 */
	FrameLayout contentLayout;
	Button btnLeft;
	Button btnRight;
	ImageButton imageButtonRight;
	TextView titleTextView;
	SegumentControll segumentControll;
	/**
	 * When set, it replaces the left button's default finish.
	 */
	CallBack leftCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// Attached to rootLayout, so the bar is the first child.
		View.inflate(this, R.layout.navigationbar, rootLayout);
		contentLayout = new FrameLayout(this);
		// Height 0 with weight 1 makes the content take all the height the bar leaves.
		rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Calls the Activity's version, because this class's override would put rootLayout inside
		// contentLayout.
		super.setContentView(rootLayout);
		navigationBar = rootLayout.findViewById(R.id.navigationBar);
		btnLeft = (Button) rootLayout.findViewById(R.id.btnLeft);
		btnRight = (Button) rootLayout.findViewById(R.id.btnRight);
		imageButtonRight = (ImageButton) rootLayout.findViewById(R.id.imageButtonRight);
		titleTextView = (TextView) rootLayout.findViewById(R.id.title);
		segumentControll = (SegumentControll) rootLayout.findViewById(R.id.segumentControll);
		// 左边按钮默认关闭当前页面
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftCallBack != null) {
					leftCallBack.run(false, null);
				} else {
					// With a left callback set, finish is not called here, so the callback must
					// finish the screen itself if needed.
					finish();
				}
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clears earlier content so repeated calls replace the layout instead of stacking it.
		contentLayout.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentLayout);
	}

	@Override
	public void setContentView(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	public void setNavigationBarTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * iconRes -1 keeps the current icon; an empty text keeps the word.
	 */
	public void setNavigationBarLeftButton(String text, int iconRes, CallBack callBack) {
		if (text.length() > 0) {
			btnLeft.setText(text);
		}
		if (iconRes != -1) {
			btnLeft.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		}
		leftCallBack = callBack;
	}

	/**
	 * iconRes is not applied; only the text, visibility and callback change.
	 */
	public void setNavigationBarRightButton(String text, int iconRes, CallBack callBack) {
		btnRight.setText(text);
		btnRight.setVisibility(View.VISIBLE);
		// Replaces any earlier listener on the button.
		bindCallBack(btnRight, callBack);
	}

	public void setNavigationBarRightImageButton(int iconRes, CallBack callBack) {
		imageButtonRight.setImageResource(iconRes);
		imageButtonRight.setVisibility(View.VISIBLE);
		bindCallBack(imageButtonRight, callBack);
	}

	void bindCallBack(View view, final CallBack callBack) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.run(false, null);
			}
		});
	}

	/**
	 * The callback gets the index of the tapped segment.
	 */
	public void setSegmentControll(String[] titles, CallBack callBack) {
		segumentControll.setSegments(titles);
		segumentControll.setCallback(callBack);
	}

	/**
	 * Checks the segment titled current (the first one if none is) without calling back.
	 */
	public void setSegmentControll(String[] titles, String current) {
		int index = Arrays.asList(titles).indexOf(current);
		// indexOf gives -1 when current is not in titles, which maps to 0: for {"热门", "最新"} and
		// "最新" the index is 1.
		segumentControll.setFocus(index < 0 ? 0 : index);
	}

	public void setLeftButtonHidder(boolean hidden) {
		btnLeft.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setRightButtonHidder(boolean hidden) {
		btnRight.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setRightImageButtonHidder(boolean hidden) {
		imageButtonRight.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void hiddenSegmentControll(boolean hidden) {
		segumentControll.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void hiddenNagavitaionBar(boolean hidden) {
		navigationBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides the buttons and the segment control; the title stays.
	 */
	public void hiddenAllView() {
		setLeftButtonHidder(true);
		setRightButtonHidder(true);
		setRightImageButtonHidder(true);
		hiddenSegmentControll(true);
	}

	public void removeContentTitle() {
		// Detaches the bar from the layout; later hiddenNagavitaionBar calls change only the
		// detached view.
		rootLayout.removeView(navigationBar);
	}
}
