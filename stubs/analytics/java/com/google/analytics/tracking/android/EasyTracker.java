/*
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves: the members
 * the app calls, doing nothing. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void set(String key, String value) {
	}

	/**
	 * This stub's send does nothing, unlike Google Analytics v3's EasyTracker, which passes the
	 * hit on to be dispatched.
	 */
	public void send(Map<String, String> params) {
	}

	public void activityStop(Activity activity) {
	}
}
