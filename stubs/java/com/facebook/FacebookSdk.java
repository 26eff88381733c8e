// Stand-in for the Facebook SDK, which can't be had here: the SDK's started flag. The SDK starts
// by itself with the app, so it reads true.
package com.facebook;

public class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
