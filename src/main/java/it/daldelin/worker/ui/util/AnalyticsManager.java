/*
 * Sends screen views to Google Analytics using the Tracker that the application object provides.
 * Each instance is built from an Activity and has one call that sets the screen name and sends a
 * hit.
 */
package it.daldelin.worker.ui.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.daldelin.worker.application.TWApplication;

public class AnalyticsManager {

    private TWApplication twApplication;
    /**
     * This is static, so each new instance replaces the tracker that every instance uses.
     */
    private static Tracker mTracker;

    public static AnalyticsManager get(Activity activity) {
        return new AnalyticsManager(activity);
    }

    public AnalyticsManager(Activity activity) {
        twApplication = (TWApplication) activity.getApplication();
        // Obtain the shared Tracker instance.
        mTracker = twApplication.getDefaultTracker();
    }
    public void sendStatsGoogleAnalytics(String name) {
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
