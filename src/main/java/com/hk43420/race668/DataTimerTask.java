/*
 * Runs on the Timer's background thread each period and posts ActivityMain.loadData to the main
 * looper for its view updates.
 */
package com.hk43420.race668;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class DataTimerTask extends TimerTask {

    final ActivityMain activity;

    DataTimerTask(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> activity.loadData());
    }
}
