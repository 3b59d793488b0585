/*
 * Process-wide registry of Activities that can be finished all at once. Screens register
 * themselves, and exit finishes each registered one and empties the list.
 */
package com.ixrivex.idolproject;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 一组页面一起关闭：addActivity 登记，exit() 关闭登记过的页面（不退出进程） */
public class ExitApplication {

	private static ExitApplication instance = new ExitApplication();
	/**
	 * Holds strong references to the registered Activities until exit clears them.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities)
			activity.finish();
		// Cleared after finishing, so a second exit does nothing until new pages register.
		activities.clear();
	}
}
