// Stand-in for the Google Mobile Ads SDK (AdMob): the start-up status handed to the completion
// listener. Nothing reads it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
