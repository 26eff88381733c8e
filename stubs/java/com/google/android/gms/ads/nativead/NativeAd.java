// Stand-in for the Google Mobile Ads SDK (AdMob): a loaded native ad, whose only asset here is
// a headline that says what it is.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private boolean destroyed;

    public String getHeadline() {
        return destroyed ? null : "AdMob native ad (stand-in)";
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
