// Stand-in for Firebase Cloud Messaging: a received message, made from a Bundle. Its notification
// part exists when the bundle holds "notification.body" (the stand-in's own key).
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        return bundle.containsKey("notification.body") ? new Notification(bundle.getString("notification.body")) : null;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
