/*
 * Passes the broadcast's ACTION code on to the activity's onAction, 100 ms after the broadcast
 * arrives.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

class SettingsChangedReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    SettingsChangedReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no ACTION extra the code is -1, which matches no case in onAction, so nothing
        // happens.
        new Handler().postDelayed(() -> activity.onAction(intent.getIntExtra("ACTION", -1)), 100);
    }
}
