/*
 * Hosts a matrix-drawn ImageView under an overlay view that darkens everything outside a centred
 * square frame. One-finger moves translate the matrix, pinches scale it around the fingers, and
 * fit() resets it so the image's shorter side fills the frame. clip() renders only the ImageView
 * at view size and cuts out the frame square, so the result is in view pixels, not source image
 * pixels.
 */
package com.ixrivex.idolproject.phone.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪：图片可拖动、双指缩放，clip() 取中间正方形框里的部分
 */
public class ClipImageLayout extends RelativeLayout {
	ImageView imageView;
	Matrix matrix = new Matrix();
	ScaleGestureDetector scaleDetector;
	float lastX, lastY;
	/**
	 * Margin in pixels between the frame and the view's shorter edges; the frame's left edge sits
	 * at this x.
	 */
	int padding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp, so a density of 3 gives 60 px.
		padding = (int) (20 * getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new View(context) {
			Paint paint = new Paint();

			@Override
			protected void onDraw(Canvas canvas) {
				// The frame is centred vertically. Four dark rectangles cover above, below, left
				// and right of it, then a white outline marks its edge.
				int size = frameSize(), top = (getHeight() - size) / 2;
				paint.setColor(0xAA000000);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, 0, getWidth(), top, paint);
				canvas.drawRect(0, top + size, getWidth(), getHeight(), paint);
				canvas.drawRect(0, top, padding, top + size, paint);
				canvas.drawRect(padding + size, top, getWidth(), top + size, paint);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(padding, top, padding + size, top + size, paint);
			}
		}, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Post-multiplies the matrix, so each scale step applies on top of the current pan
				// and zoom, around the gesture focus.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	int frameSize() {
		// For example, a 1080×1920 view with 60 px padding gives a 960 px frame.
		return Math.min(getWidth(), getHeight()) - 2 * padding;
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		fit();
	}

	/** 图片缩放到盖满裁剪框并居中 */
	void fit() {
		// Before layout the width is 0; onSizeChanged calls fit again once the size is known.
		if (imageView.getDrawable() == null || getWidth() == 0)
			return;
		float w = imageView.getDrawable().getIntrinsicWidth(), h = imageView.getDrawable().getIntrinsicHeight();
		// Scales by the shorter image side so the image covers the frame: a 2000×1500 image with a
		// 960 frame gives scale 0.64, or 1280×960.
		float scale = frameSize() / Math.min(w, h);
		matrix.setScale(scale, scale);
		// Centres the scaled image in the view.
		matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event; only single-pointer moves pan the image.
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			imageView.setImageMatrix(matrix);
		}
		// Updated on every event, including down and pinch events, so the next one-finger move
		// starts its delta from where the finger is now.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	public Bitmap clip() {
		// Only the ImageView is drawn into this view-sized bitmap, so the dark overlay is not part
		// of the result.
		Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		imageView.draw(new Canvas(all));
		int size = frameSize();
		// The same square the overlay outlines.
		return Bitmap.createBitmap(all, padding, (getHeight() - size) / 2, size, size);
	}
}
