/*
 * Application entry point that initializes Fresco when the process starts and holds two static
 * values that screens share during payment.
 */
package com.ixrivex.idolproject;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class IdolApplication extends Application {

	/** 微信支付失败的提示，银行页 onResume 时显示 */
	public static String payfailmsg;
	/** 支付后的余额 */
	public static long count;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any SimpleDraweeView is inflated, such as those in the photo viewer.
		Fresco.initialize(this);
	}
}
