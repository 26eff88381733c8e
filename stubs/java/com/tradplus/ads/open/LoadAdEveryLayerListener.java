// Stand-in for the TradPlus ads SDK: the listener of each mediation layer of a load. The stand-in
// has one layer and reports only the end of the load, onAdAllLoaded.
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface LoadAdEveryLayerListener {
    default void onAdStartLoad(String adUnitId) {
    }

    default void onBiddingStart(TPAdInfo tpAdInfo) {
    }

    default void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
    }

    default void oneLayerLoaded(TPAdInfo tpAdInfo) {
    }

    default void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
    }

    default void oneLayerLoadStart(TPAdInfo tpAdInfo) {
    }

    default void onAdAllLoaded(boolean loaded) {
    }

    default void onAdIsLoading(String adUnitId) {
    }
}
