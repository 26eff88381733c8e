/*
 * Keeps push topic subscriptions and analytics user properties in step with the app. initialize
 * walks every notification key through updateTopicSubscription, which reads the stored boolean
 * from PrefStore and subscribes to or unsubscribes from the derived topic. setProperty forwards
 * one property to Firebase Analytics.
 */
package core;

import app.ads.PrefStore;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push topics and analytics properties. Each notification switch of the settings screen is a
 * stored boolean under its key, and the device is subscribed to that key's topic (the key without
 * "key_") while the switch is on.
 */
public class AdInitializer {
    /**
     * The notification switches: the general one in the settings' "key_notifications" group, and
     * the test topic that the About prompt flips.
     */
    private static final String[] NOTIFICATION_KEYS = {"key_notification_general", "key_notification_test"};

    /**
     * Brings the topic subscriptions in line with the stored switches, e.g. after a reinstall.
     */
    public static void initialize(Activity activity) {
        for (String key : NOTIFICATION_KEYS) {
            updateTopicSubscription(key);
        }
    }

    /**
     * Switches are on until turned off, except the test topic, which is off until turned on (as
     * every other reader of "key_notification_test" takes it).
     */
    public static void updateTopicSubscription(String key) {
        // The topic is the key minus its "key_" prefix, e.g. "key_notification_general" becomes
        // "notification_general"; any key passed in loses its first four characters.
        String topic = key.substring("key_".length());
        // The default given to getBoolean is true for every key but the test one, so a switch
        // never stored counts as on.
        if (PrefStore.getInstance().getBoolean(key, !key.equals("key_notification_test"))) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    public static void setProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
