/*
 * Stand-in for Google Analytics' EasyTracker, which no registry here serves. It keeps what it is
 * sent in memory and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker instance;

	/** Every hit sent, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	/** The screens started and not yet stopped. */
	public final List<String> activeScreens = new ArrayList<String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		activeScreens.add(activity.getClass().getName());
	}

	public synchronized void activityStop(Activity activity) {
		activeScreens.remove(activity.getClass().getName());
	}

	public synchronized void send(Map<String, String> params) {
		hits.add(params);
	}
}
