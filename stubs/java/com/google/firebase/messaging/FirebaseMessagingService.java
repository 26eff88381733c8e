// Stand-in for Firebase Cloud Messaging's service base class, which can't be had here: the app's
// messaging service overrides onMessageReceived and onNewToken; nothing delivers messages here
// except a caller (a test) that calls them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
