/*
 * Shows the splash screen and moves on from it once server data and the ads SDK are ready. On each
 * resume it asks ServerList to load servers through a ServerCallback. On success that callback
 * calls startNextActivity. The paused flag is shared with ServerCallback so that failed loads are
 * not retried while the screen is in the background. startNextActivity keeps the splash up for at
 * least one second from onCreate, then opens the terms screen or the main screen depending on the
 * stored acceptance flag.
 */
package com.hk43420.race668;

import app.ads.AppUtils;
import app.ads.PrefStore;
import app.ads.ServerList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Read by ServerCallback, which skips the error toast and retries while this is true.
     */
    boolean paused = false; // Boolean stop/run indicator
    private long startTime;
    /**
     * Each resume starts a new load, so several success callbacks can arrive; this makes only the
     * first one navigate.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    final void loadServerData() {
        AppUtils.logDebug("ActivitySplashTag", "loadServerData");
        ServerCallback serverCallback = new ServerCallback(this);
        ServerList.getInstance().loadServers(serverCallback);
    }

    final void startNextActivity() {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        if (started.getAndSet(true)) {
            return;
        }

        // Keep the splash screen visible for at least one second after onCreate
        final long INTERVAL = 1000L;
        long delay;
        // Example: if 300 ms have passed since onCreate the delay is 700 ms; after 1500 ms it is
        // 0.
        delay = AppUtils.getGmtTimeMillis() - startTime;
        if (delay > INTERVAL) delay = 0;
        else delay = INTERVAL - delay;

        AppUtils.logDebug("ActivitySplashTag", "startNextActivity delay " + delay);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The same key is written by ActivityTerms when the user accepts.
            if (!PrefStore.getInstance().getBoolean("accepted_terms_1", false)) {
                startActivity(new Intent(this, ActivityTerms.class));
            } else {
                startActivity(new Intent(this, ActivityMain.class));
            }
            // Finishing removes the splash, so back from the next screen does not return here.
            finish();
        }, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = AppUtils.getGmtTimeMillis();

        AppUtils.logDebug("ActivitySplashTag", "onCreate");
    }

    // The back key is swallowed while the splash screen is shown
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logDebug("ActivitySplashTag", "onPause");
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("ActivitySplashTag", "onResume");
        paused = false;
        // Loading restarts on every resume, which also restarts it after a paused retry was
        // dropped.
        loadServerData();
    }
}
