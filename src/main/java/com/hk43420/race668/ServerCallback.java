/*
 * Handles the result of ServerList's server load for ActivitySplash. A failure shows the message
 * and schedules another load five seconds later, as long as the activity is in the foreground. A
 * success initializes the ads SDK and then calls startNextActivity.
 */
package com.hk43420.race668;

import app.ads.AdsHelper;
import app.ads.AppUtils;
import app.ads.ServerList;
import app.ads.ToastHelper;

import android.os.Handler;
import android.os.Looper;

class ServerCallback implements ServerList.ServerListCallback {
    final ActivitySplash activity;

    ServerCallback(ActivitySplash activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String errorMessage) {
        AppUtils.logDebug("ActivitySplashTag", "onServerError");
        // While the activity is paused nothing is shown or scheduled; onResume starts a fresh load
        // instead.
        if (activity.paused) return;
        if (errorMessage != null && !errorMessage.isEmpty()) {
            ToastHelper.getInstance().showToast(errorMessage);
        }

        // Retry after a pause unless the activity has gone to the background
        final long DELAY = 5000L;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Checked again because the activity may have paused during the five-second wait.
            if (activity.paused) return;
            activity.loadServerData();
        }, DELAY);
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("ActivitySplashTag", "onServerReady");
        // Navigation waits until the SDK reports that initialization is complete.
        AdsHelper.getInstance().initSDK(activity, () -> {
            AppUtils.logDebug("ActivitySplashTag", "onInitComplete");
            activity.startNextActivity();
        });
    }
}
