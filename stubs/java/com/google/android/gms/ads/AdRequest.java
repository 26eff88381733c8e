// Stand-in for the Google Mobile Ads SDK (AdMob): an ad request. The stand-in's ads need no
// targeting, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
