// Stand-in for the TradPlus ads SDK: a native ad placement. A load always succeeds: on the main
// looper it tells the ad listener onAdLoaded and the layer listener onAdAllLoaded(true), and
// getNativeAd then gives the ad to show.
package com.tradplus.ads.open.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;

import java.util.Map;

public class TPNative {
    private NativeAdListener adListener;
    private LoadAdEveryLayerListener allAdLoadListener;
    private TPCustomNativeAd nativeAd;

    /**
     * The context and ad unit id are ignored, and setCustomParams below keeps nothing, whereas the
     * SDK requests ads for the given unit.
     */
    public TPNative(Context context, String adUnitId) {
    }

    public void setCustomParams(Map<String, Object> params) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setAllAdLoadListener(LoadAdEveryLayerListener listener) {
        this.allAdLoadListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            nativeAd = new TPCustomNativeAd();
            if (adListener != null) {
                adListener.onAdLoaded(new TPAdInfo(), new TPBaseAd());
            }
            if (allAdLoadListener != null) {
                allAdLoadListener.onAdAllLoaded(true);
            }
        });
    }

    public TPCustomNativeAd getNativeAd() {
        return nativeAd;
    }
}
