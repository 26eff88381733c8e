/*
 * Shows an incoming message body as a snackbar on the activity's screen and plays the default
 * notification sound, 100 ms after the broadcast arrives.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.ads.AppUtils;

class MessageReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    MessageReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler is bound to the looper of the thread running onReceive, so the delayed work
        // runs on that same thread.
        new Handler().postDelayed(() -> {
            View view = activity.findViewById(ViewIds.id_0266);
            // This condition guards the whole try block: if the view is not found or the intent
            // has no body extra, neither the snackbar nor the sound happens.
            if(view != null && intent.hasExtra("body"))
            try {
                if (intent.getExtras() != null) {
                    // An empty string is used when the body value is null.
                    String message = intent.getExtras().getString("body", "");
                    AppUtils.showSnackbar(view, message);
                }
                // Any exception from here on, or from the snackbar above, is swallowed by the
                // catch below, so the snackbar can appear with no sound.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
                ringtone.play();
            } catch (Exception e) {
                // failures while showing the message or playing the sound are ignored
            }
        }, 100);
    }
}
