/*
 * Checks push handling without the app's test base. Topic subscriptions, read through the
 * messaging library's test hook, must follow the notification switches stored in PrefStore, and
 * only a received message with a non-empty body may reach the local broadcast that the open screen
 * listens to. The topic set is cleared before each test so subscriptions from an earlier test do
 * not show.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.PrefStore;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.hk43420.race668.firebase.Race668MessagingService;

import core.AdInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push: the topic subscriptions that follow the notification switches, and received messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopicsForTest();

    @Before
    public void setUp() {
        topics.clear();
    }

    @Test
    public void topicsFollowTheStoredSwitches() {
        // With no switches stored, initializing subscribes to the general topic only.
        AdInitializer.initialize(null);
        assertEquals(Collections.singleton("notification_general"), topics);

        PrefStore.getInstance().putBoolean("key_notification_general", false);
        // Each switch is stored before its key is passed, so the update reads the new value:
        // general off unsubscribes, test on subscribes.
        AdInitializer.updateTopicSubscription("key_notification_general");
        PrefStore.getInstance().putBoolean("key_notification_test", true);
        AdInitializer.updateTopicSubscription("key_notification_test");
        assertEquals(Collections.singleton("notification_test"), topics);
    }

    @Test
    public void onlyAMessageWithABodyReachesTheOpenScreen() {
        List<String> bodies = new ArrayList<>();
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bodies.add(intent.getStringExtra("body"));
            }
        }, new IntentFilter("com.hk43420.race668.Race668MessagingService.Foreground_Message_Received"));
        Race668MessagingService service = Robolectric.setupService(Race668MessagingService.class);

        Bundle withBody = new Bundle();
        withBody.putString("notification.body", "第3場 即將開跑");
        Bundle emptyBody = new Bundle();
        emptyBody.putString("notification.body", "");
        // A body, an empty body and no body at all; only the first may be broadcast.
        service.onMessageReceived(new RemoteMessage(withBody));
        service.onMessageReceived(new RemoteMessage(emptyBody));
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        // Idles the main looper so anything posted to it is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("第3場 即將開跑"), bodies);
    }
}
