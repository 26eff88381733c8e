/*
 * Forwards adding and removing a message listener for a WebView and script string to
 * webmessage.WebMessageBridge, passing every argument on unchanged.
 */
package com.iab.omid.library.bytedance2.utils;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.util.Set;

public class i_2 {
    public void a(@NonNull WebView webView, @NonNull String javaScript) {
        webmessage.WebMessageBridge.removeMessageListener(webView, javaScript);
    }

    /**
     * expectedArgTypes and callback go to the bridge as given, and this class keeps no state of
     * its own.
     */
    public void a(@NonNull WebView webView, @NonNull String javaScript, @NonNull Set<String> expectedArgTypes, @NonNull webmessage.WebMessageBridge.MessageListener callback) {
        webmessage.WebMessageBridge.addMessageListener(webView, javaScript, expectedArgTypes, callback);
    }
}
