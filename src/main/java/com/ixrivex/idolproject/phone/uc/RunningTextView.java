/*
 * Animates its text from 0 up to a given number over one second, formatting each frame with a
 * DecimalFormat pattern that setFormat can replace.
 */
package com.ixrivex.idolproject.phone.uc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从0跑到给定的值
 */
public class RunningTextView extends TextView {
	DecimalFormat format = new DecimalFormat("0");

	public RunningTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFormat(String pattern) {
		format = new DecimalFormat(pattern);
	}

	public void playNumber(final double number) {
		// The fraction runs from 0 to 1, so the last frame shows the full number. With the default
		// "0" pattern it is rounded to a whole number: 87.6 shows as "88".
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(format.format(number * animation.getAnimatedFraction()));
			}
		});
		animator.start();
	}
}
