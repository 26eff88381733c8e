/*
 * Keeps the Application instance in a static field at startup and initializes image loading.
 */
package com.hk43420.race668;

import app.ads.ImageLoaderSetup;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Application appInstance;
    public static synchronized Context getAppContext() {
        // Valid only after onCreate has stored the instance.
        return appInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        ImageLoaderSetup.initImageLoader();
    }
}
