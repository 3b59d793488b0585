/*
 * Points the Umeng share service, looked up by its fixed descriptor, at the link to be shared;
 * only targetUrl is passed on.
 */
package com.ixrivex.idolproject;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;

/**
 * 分享设置：分享出去的链接
 */
public class AppIdConfig {

	public void initialize(Activity activity, String targetUrl, String title) {
		UMServiceFactory.getUMSocialService("com.umeng.share").setTargetUrl(targetUrl);
	}
}
