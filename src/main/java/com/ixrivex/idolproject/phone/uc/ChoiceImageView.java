/*
 * Inflates a frame with an image and a cancel button. Either constructor can create it, and
 * bindData then shows a bitmap and reports cancel taps to the caller.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.ralnelin.CallBack;

import com.ixrivex.idolproject.R;

public class ChoiceImageView extends FrameLayout {
	ImageView imageView;
	ImageButton imageButton;

	public ChoiceImageView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_tabbar, this);
		
		this.imageView = (ImageView) findViewById(R.id.imageView);
		this.imageButton = (ImageButton) findViewById(R.id.cencelImageButton);
	}
	
	public ChoiceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.uc_tabbar, this);
		
		this.imageView = (ImageView) findViewById(R.id.imageView);
		this.imageButton = (ImageButton) findViewById(R.id.cencelImageButton);
	}

	/**
	 * The callback receives false and the tapped button view. A later call replaces the earlier
	 * click listener, so only the latest callback fires.
	 */
	public void bindData(Bitmap mp, final CallBack callback) {
		this.imageView.setImageBitmap(mp);
		this.imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				callback.run(false, view);
			}
		});
	}
}
