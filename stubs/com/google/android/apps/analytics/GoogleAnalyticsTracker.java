// Stand-in for the old Google Analytics tracker (an analytics service, not served here): it
// accepts the app's calls and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	/** Nothing is ever sent. */
	public boolean dispatch() {
		// Always false here, where the real tracker returns true once it starts sending its queued
		// events.
		return false;
	}

	public void stop() {
	}
}
