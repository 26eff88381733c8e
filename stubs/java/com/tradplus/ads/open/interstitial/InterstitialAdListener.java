// Stand-in for the TradPlus ads SDK: the listener of an interstitial.
package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Only three callbacks are declared here; the SDK's listener also has others, such as onAdClicked
 * and onAdImpression.
 */
public interface InterstitialAdListener {
    void onAdLoaded(TPAdInfo tpAdInfo);

    void onAdFailed(TPAdError tpAdError);

    void onAdClosed(TPAdInfo tpAdInfo);
}
