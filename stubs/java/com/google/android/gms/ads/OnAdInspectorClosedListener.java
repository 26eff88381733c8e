// Stand-in for the Google Mobile Ads SDK (AdMob): told when the ad inspector closes, or why it
// could not open (error is null after a normal close).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
