/*
 * A VideoView that takes the size the layout gives it instead of shrinking to the video's aspect
 * ratio.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 按布局给的大小显示视频，不按视频比例缩小
 */
public class MyVideoView extends VideoView {

	public MyVideoView(Context context) {
		super(context);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 returns the spec size for exact and at-most specs, and 0 when the
		// spec is unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
