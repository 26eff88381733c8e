/*
 * getInstance makes the one shared instance lazily and is synchronized, so concurrent first calls
 * still yield one. register passes the application context, not the activity, to FirebaseAnalytics
 * and keeps no reference itself.
 */
package core;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts analytics from the main screen: once its instance is made, the analytics SDK collects the
 * app's sessions and screens by itself.
 */
public class TrackerManager {
    private static TrackerManager instance;

    public static synchronized TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    public void register(Activity activity) {
        FirebaseAnalytics.getInstance(activity.getApplicationContext());
    }
}
