/*
 * Wraps one Google Analytics tracker bound to the application context. The tracker is built on
 * first use and then reused by every event method. Each method fetches it, then sends either a
 * "user_event" category event or a screen view hit.
 */
package com.calvotor.common_lib;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
	private static final String PROPERTY_ID = "UA-00000000-0";

	private Tracker mTracker;

    private Context mContext;
	public Analytics(Context context) {
        // Only the application context is kept, so this object never holds on to an Activity.
        mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so that concurrent first calls build a single tracker. Dry run is off, so hits
	 * are really sent. The session timeout is 300 seconds.
	 */
	synchronized Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics lAnalytics = GoogleAnalytics.getInstance(mContext);
            lAnalytics.setDryRun(false);
			mTracker = lAnalytics.newTracker(PROPERTY_ID);
			mTracker.enableAutoActivityTracking(true);
            mTracker.setSessionTimeout(300);
		}
		return mTracker;
	}
	
	public void analyticsUserEvent(String action, String label) {
		Tracker tracker = getTracker();
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("user_event")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}
	public void analyticsUserEvent(String action, String label, Long value) {
		Tracker tracker = getTracker();
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("user_event")
					.setAction(action)
					.setLabel(label)
                    .setValue(value)
					.build());
		}
	}

	public void analyticsScreenEvent(String screenName) {
		Tracker tracker = getTracker();
		if (tracker != null) {
            // The screen name is set on the tracker itself, so later hits carry it too.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
}
