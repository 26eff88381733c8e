/*
 * Timer task that hands each tick to the main thread, where it asks ActivityDetail to reload its
 * detail page.
 */
package com.hk43420.race668;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final ActivityDetail activity;

    RefreshTask(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            activity.refreshFragment();
        });
    }
}
