/*
 * Measures as a RelativeLayout but passes the width spec for both axes, so the height follows the
 * width's constraint and the cell is square.
 */
package com.ixrivex.idolproject.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 高等于宽 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
