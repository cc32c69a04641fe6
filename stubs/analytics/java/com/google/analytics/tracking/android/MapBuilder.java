/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry serves: builds the
 * map of a screen view that the EasyTracker stand-in ignores.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public Map<String, String> build() {
		return map;
	}
}
