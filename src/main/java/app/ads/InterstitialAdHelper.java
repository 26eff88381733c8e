/*
 * Supplies the TradPlus side of InterstitialRequests. One TPInterstitial is created lazily and
 * kept, and each load asks it for another ad. Its load callback calls showReady, so a finished
 * load is shown over the last requesting screen when the base class's checks pass. pause and
 * resume only flip the shared paused flag.
 */
package app.ads;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

/**
 * TradPlus interstitials, by the rules of InterstitialRequests; release drops the placement.
 */
public class InterstitialAdHelper extends InterstitialRequests {
    private static InterstitialAdHelper instance;
    private TPInterstitial interstitial;

    public static synchronized InterstitialAdHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdHelper();
        }
        return instance;
    }

    public void loadAd(Activity activity) {
        // Goes through request, so a pending skip mark swallows this call.
        request(activity);
    }

    @Override
    boolean isReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    void load(Activity activity) {
        if (interstitial == null) {
            String id = ServerList.getInstance().getSetting("adInterstitialId", "YOUR_TRADPLUS_INTERSTITIAL_UNIT_ID");
            // Built on the application context, so it holds no activity; the unit id is read only
            // when the object is created.
            interstitial = new TPInterstitial(activity.getApplicationContext(), id);
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    showReady();
                }

                @Override
                public void onAdFailed(TPAdError tpAdError) {
                    AppUtils.logDebug("AdsHelperInterstitialTradPlus", "onAdFailed: " + tpAdError.getErrorMsg());
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    AppUtils.logDebug("AdsHelperInterstitialTradPlus", "onAdClosed " + tpAdInfo.adSourceName);
                }
            });
        }
        // Runs for a newly built object and an existing one alike.
        interstitial.loadAd();
    }

    @Override
    void show(Activity activity) {
        interstitial.showAd(activity, "");
    }

    public void pause() {
        setPaused(true);
    }

    public void resume() {
        setPaused(false);
    }

    public void release() {
        if (interstitial != null) {
            interstitial.onDestroy();
            // Nulling it makes isReady false and lets the next load build a new object with a
            // freshly read unit id.
            interstitial = null;
        }
    }

    public void destroy() {
        release();
    }
}
