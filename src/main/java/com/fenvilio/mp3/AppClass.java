/*
 * Application that keeps one analytics tracker, built on the first getDefaultTracker call; the
 * method is synchronized so concurrent callers share that single instance.
 */
package com.fenvilio.mp3;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AppClass extends Application {
    private Tracker mTracker;

    /**
     * The app's analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
