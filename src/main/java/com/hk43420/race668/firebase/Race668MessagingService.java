/*
 * Handles Firebase Cloud Messaging callbacks: the body of each incoming notification is forwarded
 * inside the app as a local broadcast, and each newly issued registration token is posted to the
 * "token.ashx" endpoint. The token upload is moved onto the main thread through a Handler before
 * the HTTP call starts. Every response callback only writes a debug log, so the outcome of the
 * upload never changes app state.
 */
package com.hk43420.race668.firebase;

import app.ads.AppUtils;
import app.ads.HttpHelper;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hk43420.race668.libs.JNIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class Race668MessagingService extends FirebaseMessagingService {
    /**
     * Null or empty tokens are skipped; otherwise the value sent under the "token" key is
     * JNIHelper.d applied to the token, not the raw token.
     */
    private void uploadToken(String token) {
        if (token != null && !token.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", JNIHelper.d(token));
            new HttpHelper().postHttp("token.ashx", 1, params, new HttpHelper.Callback() {
                @Override
                public void onNoUpdate(String url, JSONObject data, long length) {
                    AppUtils.logDebug("Race668MessagingService", "onNoUpdate");
                }

                @Override
                public void onMessage(String url, String message, JSONObject data, long length) {
                    AppUtils.logDebug("Race668MessagingService", "onMessage");
                }

                @Override
                public void onError(String url, String message, long length) {
                    AppUtils.logDebug("Race668MessagingService", "onError");
                }

                @Override
                public void onFinish(String url) {
                    AppUtils.logDebug("Race668MessagingService", "onFinish");
                }

                @Override
                public void onStart(String url) {
                    AppUtils.logDebug("Race668MessagingService", "onStart");
                }

                @Override
                public void onSuccess(String url, JSONObject data, long length) {
                    AppUtils.logDebug("Race668MessagingService", "onSuccess");
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a non-empty notification body are dropped with no broadcast.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()) {
            // Only receivers registered with LocalBroadcastManager for this exact action string
            // get the message; the notification text travels in the "body" extra.
            Intent intent = new Intent("com.hk43420.race668.Race668MessagingService.Foreground_Message_Received");
            intent.putExtra("body", remoteMessage.getNotification().getBody());
            intent.setPackage("com.hk43420.race668");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.logDebug("Race668MessagingService", "onNewToken");
        // The upload is posted to the main looper, so it runs on the main thread rather than on
        // the thread Firebase invokes this callback on.
        new Handler(Looper.getMainLooper()).post(() -> uploadToken(token));
    }
}
