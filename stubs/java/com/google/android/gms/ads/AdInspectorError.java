// Stand-in for the Google Mobile Ads SDK (AdMob): why the ad inspector did not open.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(String message) {
        super(message);
    }
}
