package app.ads;

import android.app.Activity;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.lang.ref.WeakReference;

/**
 * TradPlus interstitials, with InterstitialAdManager's rules: a request loads one and shows it
 * over the requesting screen when it is ready; one ready while paused, or after that screen
 * closed, waits for the next request.
 */
public class InterstitialAdHelper {
    private static InterstitialAdHelper instance;
    private TPInterstitial interstitial;
    private boolean paused;
    private boolean skipNext;
    private WeakReference<Activity> screen = new WeakReference<>(null);

    public static synchronized InterstitialAdHelper getInstance() {
        if (instance == null) {
            instance = new InterstitialAdHelper();
        }
        return instance;
    }

    /**
     * The request made on a race change; one marked by skipNextRequest is dropped.
     */
    public void loadAd(Activity activity) {
        if (skipNext) {
            skipNext = false;
            return;
        }
        showAd(activity);
    }

    public void showAd(Activity activity) {
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            return;
        }
        screen = new WeakReference<>(activity);
        if (interstitial == null) {
            String id = ServerList.getInstance().getSetting("adInterstitialId", "YOUR_TRADPLUS_INTERSTITIAL_UNIT_ID");
            interstitial = new TPInterstitial(activity.getApplicationContext(), id);
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    show();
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
        if (interstitial.isReady()) {
            show();
        } else {
            interstitial.loadAd();
        }
    }

    private void show() {
        Activity activity = screen.get();
        if (paused || activity == null || activity.isFinishing() || interstitial == null || RemoveAdsHelper.getInstance().isRemoveAds()) {
            return;
        }
        interstitial.showAd(activity, "");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        if (interstitial != null) {
            interstitial.onDestroy();
            interstitial = null;
        }
    }

    public void destroy() {
        release();
    }

    public void skipNextRequest() {
        skipNext = true;
    }
}
