// Stand-in for Firebase Analytics, which can't be had here: it keeps the user properties in memory
// and reports nowhere.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** For tests: the value last set for a user property, or null. */
    public String getUserPropertyForTest(String name) {
        return userProperties.get(name);
    }
}
