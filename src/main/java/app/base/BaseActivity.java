package app.base;

import app.ads.AdsHelper;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.ServerList;
import app.ads.ToastHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hk43420.race668.ActivityDetail;
import com.hk43420.race668.ActivitySetting;

/**
 * Abstract base for screens. onSuccess and onAdsChanged do nothing here, so subclasses override
 * them to react to server data and to ad status changes.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServerList.ServerListCallback {

    /**
     * Starts true. It is false only between onResume and onPause.
     */
    protected boolean paused = true;
    /**
     * Must stay a field initializer, because registerForActivityResult fails once the activity is
     * started. The interstitial shows only when the detail screen returns RESULT_OK; back or
     * cancel shows nothing.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if(result.getResultCode() == RESULT_OK) {
            AdsHelper.getInstance().showInterstitial(this);
        };
    });
    /**
     * Each receiver keeps this activity. The same instances must be passed to unregisterReceiver
     * in onDestroy.
     */
    private final BroadcastReceiver removeAdsReceiver = new RemoveAdsReceiver(this);
    private final BroadcastReceiver settingsReceiver = new SettingsChangedReceiver(this);
    private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
    /**
     * Holds the server list retries, which onDestroy drops.
     */
    private final Handler retryHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing when the activity is not a BaseActivity.
     */
    public static void openDetailFor(Activity activity, String extraName, String extraValue) {
        if(activity instanceof BaseActivity)
            ((BaseActivity)activity).openDetail(extraName, extraValue);
    }

    /**
     * Called when requesting servers failed.
     * @param error Error message
     */
    @Override
    public void onFailure(String error) {
        // The toast shows on every failure, so a run of retries shows one toast per attempt.
        ToastHelper.getInstance().showToast(error);
        // Retries after 5000 ms on the main thread whatever thread called this. Each new failure
        // schedules another retry, so attempts repeat every 5 seconds until loading succeeds or
        // the screen is destroyed.
        if (!isDestroyed())
            retryHandler.postDelayed(this::proceedWhenReady, 5000);
    }

    /**
     * Called when enough data received.
     */
    @Override
    public void onSuccess() {

    }

    /**
     * Proceed when enough data ready
     */
    public void proceedWhenReady() {
        // When the list is already ready, onSuccess runs at once with no new load.
        if (ServerList.getInstance().ready)
            onSuccess();
        else
            ServerList.getInstance().loadServers(this);
    }

    /**
     * Notify when ads status changed
     */
    public void onAdsChanged() {

    }

    /**
     * Perform async action according to broadcasting action code
     * @param action 1 -> reload activity, 4 -> toggle screen on (based on saved setting)
     */
    public void onAction(int action) {
        // Any other code, including the -1 that SettingsChangedReceiver passes when ACTION is
        // missing, is ignored.
        switch (action) {
            case 1:
                // The settings screen is left as is; every other open screen reloads.
                if(!(this instanceof ActivitySetting))
                    recreate();
                break;
            case 4:
                // Key and default must match onCreate, or the two paths disagree.
                if (PrefStore.getInstance().getBoolean("key_screen_on", false)) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }

    /**
     * Open detail screen with activityForResult
     * @param extraName Intent extra name
     * @param extraValue Intent extra value
     */
    public void openDetail(String extraName, String extraValue) {
        // The result comes back to resultLauncher above.
        Intent intent = new Intent(this, ActivityDetail.class);
        intent.putExtra(extraName, extraValue);
        resultLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register broadcasting receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(removeAdsReceiver, new IntentFilter("com.hk43420.race668.REMOVE_ADS_CHANGED"));
        // Action strings must match the senders exactly. LocalBroadcastManager only delivers
        // within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver, new IntentFilter("com.hk43420.race668.activitysetting.changed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.hk43420.race668.Race668MessagingService.Foreground_Message_Received"));

        // Applied at creation so a new screen follows the saved setting without waiting for a
        // broadcast.
        if (PrefStore.getInstance().getBoolean("key_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        retryHandler.removeCallbacksAndMessages(null);
        // unregister broadcasting receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeAdsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Check remove ads status when app resume to foreground
        RemoveAdsHelper.getInstance().checkRemoveAdsStatus();
    }
}
