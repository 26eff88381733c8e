/*
 * Hosts one detail page: a ColourDetailFragment, JockeyDetailFragment or TrainerDetailFragment,
 * chosen by whichever of the COLOUR, JOCKEY or TRAINER intent extras comes first in that order.
 * While the screen is resumed and ServerList is ready, a Timer runs RefreshTask, which makes the
 * page reload its data every 8000 ms. Leaving through back or up returns RESULT_OK only if the
 * screen stayed open more than 5000 ms. That time is measured from a timestamp kept across
 * recreation.
 */
package com.hk43420.race668;

import app.ads.AdsHelper;
import app.ads.AppUtils;
import app.ads.ServerList;
import app.base.BaseActivity;

import app.fragments.RaceFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.hk43420.race668.fragment.ColourDetailFragment;
import com.hk43420.race668.fragment.JockeyDetailFragment;
import com.hk43420.race668.fragment.TrainerDetailFragment;

import java.util.Timer;

public class ActivityDetail extends BaseActivity {
    /**
     * GMT millis when the screen was first opened, restored from saved state so that recreation
     * does not restart the count.
     */
    private long timestamp;
    /**
     * Non-null exactly while a refresh timer is running.
     */
    private Timer dataTimer;
    private RaceFragment detailFragment;

    /**
     * Compares the time open with 5000 ms: opened 7000 ms ago gives RESULT_OK, and exactly 5000 ms
     * gives RESULT_CANCELED.
     */
    private void finishWithResult() {
        long ts = AppUtils.getGmtTimeMillis();
        if ((ts - timestamp) > 5000) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Runs on the main thread, where RefreshTask posts it on each timer tick.
     */
    final void refreshFragment() {
        detailFragment.loadData();
    }

    private void startDataTimer() {
        // onResume and onSuccess both call this, and the timer starts on whichever call finds
        // ServerList ready. The null check keeps it to one timer; a screen closing without a page
        // starts none. The first refresh runs at once, then every 8000 ms.
        if (ServerList.getInstance().ready && (dataTimer == null) && (detailFragment != null)) {
            AppUtils.logDebug("ActivityDetailTag", "startDataTimer");
            dataTimer = new Timer();
            dataTimer.schedule(new RefreshTask(this), 0, 8000);
        }
    }

    private void stopDataTimer() {
        AppUtils.logDebug("ActivityDetailTag", "stopDataTimer");
        if (dataTimer != null) {
            dataTimer.cancel();
            // Nulling the field lets startDataTimer create a new Timer on the next resume, since a
            // cancelled java.util.Timer cannot be scheduled again.
            dataTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("ActivityDetailTag", "onCreate");

        setContentView(R.layout.activity_detail);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // Only the first matching key is used. A value of "-" is also what a missing string
        // yields, and it closes the screen.
        if (getIntent().getExtras().containsKey("COLOUR")) {
            String value = getIntent().getExtras().getString("COLOUR", "-");
            if (value.equals("-")) {
                // finish() does not end onCreate, so the rest still runs with detailFragment left
                // null. The null checks below and in startDataTimer then skip the fragment
                // transaction and the timer.
                finish();
            } else {
                detailFragment = ColourDetailFragment.newInstance(value);
            }
        } else if (getIntent().getExtras().containsKey("JOCKEY")) {
            String value = getIntent().getExtras().getString("JOCKEY", "-");
            if (value.equals("-")) {
                finish();
            } else {
                detailFragment = JockeyDetailFragment.newInstance(value);
            }
        } else if (getIntent().getExtras().containsKey("TRAINER")) {
            String value = getIntent().getExtras().getString("TRAINER", "-");
            if (value.equals("-")) {
                finish();
            } else {
                detailFragment = TrainerDetailFragment.newInstance(value);
            }
        } else {
            finish();
        }
        if (detailFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detail_fragment, detailFragment)
                    .commit();
        }
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("timestamp"))) {
            timestamp = savedInstanceState.getLong("timestamp");
        } else {
            timestamp = AppUtils.getGmtTimeMillis();
        }

        proceedWhenReady();
    }

    @Override
    public void onDestroy() {
        AppUtils.logDebug("ActivityDetailTag", "onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handling the back key on key up and returning true replaces the default back handling
        // with finishWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.logDebug("ActivityDetailTag", "onPause");

        // No refresh runs while the screen is out of the foreground; onResume starts the timer
        // again.
        stopDataTimer();

        AdsHelper.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebug("ActivityDetailTag", "onResume");

        startDataTimer();

        AdsHelper.getInstance().onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putLong("timestamp", timestamp);
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onSuccess() {
        AppUtils.logDebug("ActivityDetailTag", "onServerReady");

        startDataTimer();
    }

    public void setActionBarSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }
}
