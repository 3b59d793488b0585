/*
 * Static helpers over the app's default SharedPreferences for a country index and a first-use
 * value, both ints that read as 0 when never stored. Writes go through apply, so they are queued
 * asynchronously rather than written before the call returns.
 */
package com.ixrivex.idolproject.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharePreferencesUtils 类，用户访问结果、缓存等功能支持
 */
public class SharedPreferencesUtil {
	public static int getCountry(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getInt("countryindex", 0);
	}
	public static void putCountry(Context ctx, int index) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		sp.edit().putInt("countryindex", index).apply();
	}
	public static int getIsFirstUse(Context ctx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sp.getInt("isfirstuse", 0);
	}
	public static void putIsFirstUse(Context ctx,int value) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		sp.edit().putInt("isfirstuse", value).apply();
	}

}
