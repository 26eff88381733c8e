package com.hk43420.race668;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the ad and purchase tests: each test's screens are closed when it ends, so that their
 * timers and receivers (a purchase change reaches every open screen) stay out of later tests, and
 * the screens left open by earlier tests are out of reach of this test's broadcasts.
 */
public abstract class AdScreensTestBase extends AppTestBase {
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    @Before
    public void freshBroadcasts() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        }
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = AppTestBase.launch(type, intent);
        opened.add(controller);
        return controller;
    }

    static ActivityController<ActivityMain> openMain() throws InterruptedException {
        acceptTerms();
        ActivityController<ActivityMain> main = launch(ActivityMain.class);
        await(() -> MainTest.text(main.get(), R.id.textViewStatus).length() > 0);
        return main;
    }

    /** How many purchase changes have been broadcast since. */
    int[] countChanges() {
        int[] changes = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("com.hk43420.race668.REMOVE_ADS_CHANGED"));
        receivers.add(receiver);
        return changes;
    }
}
