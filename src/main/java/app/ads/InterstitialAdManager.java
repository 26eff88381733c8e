package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

/**
 * AdMob interstitials. A request loads one and shows it over the requesting screen when it
 * arrives; one that arrives while paused, or after that screen closed, waits for the next request.
 */
public class InterstitialAdManager {
    private static InterstitialAdManager instance;
    private InterstitialAd ad;
    private boolean loading;
    private boolean paused;
    private boolean skipNext;
    private WeakReference<Activity> screen = new WeakReference<>(null);

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /**
     * The request made on a race change; one marked by skipNextRequest is dropped.
     */
    public void preload(Activity activity) {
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
        if (ad != null) {
            show();
            return;
        }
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
                show();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                AppUtils.logDebug("AdsHelperInterstitialAdmob", "onAdFailedToLoad: " + error.getMessage());
            }
        });
    }

    /**
     * An interstitial is shown once.
     */
    private void show() {
        Activity activity = screen.get();
        if (paused || activity == null || activity.isFinishing() || RemoveAdsHelper.getInstance().isRemoveAds()) {
            return;
        }
        ad.show(activity);
        ad = null;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void release() {
        ad = null;
    }

    public void skipNextRequest() {
        skipNext = true;
    }
}
