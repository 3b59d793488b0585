/*
 * A TextView used as a sliding indicator line. initLineTextView sizes it to a reference view's
 * width and aligns it under that view, and setScroll then slides it between two views' x
 * positions. initLineTextView must run first, because setScroll reads the stored view.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ScrollLine extends TextView{
	FrameLayout.LayoutParams lp;
	View view;
	public ScrollLine(Context context) {
		super(context);
	}

	public ScrollLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initLineTextView(View view){
		this.view = view;		
		Log.e("initwidth",view.getWidth()+"");
		lp = new FrameLayout.LayoutParams(view.getWidth(), getHeight());
		
		lp.setMargins(view.getLeft(), 0, 0, 0);
		this.setLayoutParams(lp);
	}
	
	public void setScroll(View fromView, View toView){
		
		float x_from = fromView.getLeft();
		float x_to = toView.getLeft();
		lp = new FrameLayout.LayoutParams(view.getWidth(), getHeight());
		// The margin is set to 0 so that the getLeft() values used as translation offsets act as
		// absolute x positions. For example, going from 0 to 200 moves the line under a view at
		// x=200 and holds it there after the 100 ms run.
		lp.setMargins(0, 0, 0, 0);
		this.setLayoutParams(lp);
		
		
		AnimationSet manimationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(x_from, x_to, 0,0);
		translateAnimation.setDuration(100);
		manimationSet.addAnimation(translateAnimation);
		manimationSet.setFillAfter(true);
		this.startAnimation(manimationSet);
	}
}
