/*
 * Lazily builds and caches one analytics Tracker per TrackerName, each from the ga_trackingId
 * string. Because getTracker is synchronized around its check and put, two threads asking for a
 * new name at once still create only one Tracker.
 */
package com.mireza.findcat;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: keeps one analytics Tracker for each TrackerName.
 */
public class GoogleAnalyticsApp extends Application {
	public enum TrackerName {
		APP_TRACKER
	}
	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName name) {
		if (!trackers.containsKey(name)) {
			trackers.put(name, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId)));
		}
		return trackers.get(name);
	}
}
