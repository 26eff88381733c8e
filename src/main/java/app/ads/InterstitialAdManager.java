/*
 * Supplies the AdMob side of InterstitialRequests: load fetches one InterstitialAd, keeps it in ad
 * and calls showReady, and show displays that ad and then forgets it. The loading flag stops a
 * second fetch while one is pending, so repeated requests during a slow load start nothing new.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMob interstitials, by the rules of InterstitialRequests. An ad is shown once.
 */
public class InterstitialAdManager extends InterstitialRequests {
    private static InterstitialAdManager instance;
    private InterstitialAd ad;
    private boolean loading;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void preload(Activity activity) {
        // Goes through request, so a loaded ad is shown over the activity rather than only kept.
        request(activity);
    }

    @Override
    boolean isReady() {
        return ad != null;
    }

    @Override
    void load(Activity activity) {
        if (loading) {
            return;
        }
        loading = true;
        String id = ServerList.getInstance().getSetting("adInterstitialId", "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        InterstitialAd.load(activity, id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                loading = false;
                ad = interstitialAd;
                showReady();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                AppUtils.logDebug("AdsHelperInterstitialAdmob", "onAdFailedToLoad: " + error.getMessage());
            }
        });
    }

    @Override
    void show(Activity activity) {
        ad.show(activity);
        // Cleared after showing, so the next request loads a new ad instead of showing this one
        // again.
        ad = null;
    }

    public void onPause() {
        setPaused(true);
    }

    public void onResume() {
        setPaused(false);
    }

    public void release() {
        // A load still pending will set ad again when it completes.
        ad = null;
    }
}
