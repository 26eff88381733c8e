/*
 * Passes an ads status change on to the activity by calling onAdsChanged 100 ms after the
 * broadcast arrives.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class RemoveAdsReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    RemoveAdsReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The delayed call runs on the looper of the thread running onReceive.
        new Handler().postDelayed(() -> activity.onAdsChanged(), 100);
    }
}
