/*
 * Fills a RelativeLayout holder with an AdMob native ad of the size that sizeType names, using
 * either a detached pooled NativeAdView of that size or a newly loaded one. New views enter the
 * pool only when their ad arrives, so a failed load leaves nothing behind. removeAllAds and
 * removeNoUseAds free pooled views, and pause and resume are passed on to every pooled view.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.widget.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

/**
 * AdMob native ads in list rows, pooled like NativeAdManager's TradPlus ones: an idle view of the
 * same size is put back into the holder, otherwise a new ad is loaded into it.
 */
public class NativeAdHelper {
    private static NativeAdHelper instance;
    private final AdViewPool<NativeAdView> pool = new AdViewPool<>("AdsHelperNativeAdmob", NativeAdView::destroy);

    public static synchronized NativeAdHelper getInstance() {
        if (instance == null) {
            instance = new NativeAdHelper();
        }
        return instance;
    }

    private static RelativeLayout.LayoutParams centered() {
        // Full width, content height and centered in the holder; reused and new views get the same
        // placement.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        return params;
    }

    /**
     * The holder is held weakly while the ad loads; a holder gone by then gets nothing. Like
     * NativeAdManager, only one tagged ad view stays in a holder.
     */
    public void loadAd(Context context, RelativeLayout holder, String sizeType, String adName) {
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            removeAllAds();
            return;
        }
        NativeAdView reused = pool.reuse(sizeType, adName);
        if (reused != null) {
            // The pool returns only views with no parent, so addView below gets an unattached
            // child; the holder's previous ad view is taken out first.
            View old = AppUtils.findChildByTag(holder, -16, "adView");
            if (old != null) {
                holder.removeView(old);
            }
            holder.addView(reused, centered());
            return;
        }
        // Only "ADS_SIZE_SMALL" selects the native banner unit; every other size type, unknown
        // ones included, loads the rectangle unit.
        String adId = sizeType.equals("ADS_SIZE_SMALL")
                ? ServerList.getInstance().getSetting("adNativeBannerId", "YOUR_NATIVE_BANNER_AD_UNIT_ID")
                : ServerList.getInstance().getSetting("adNativeRectangleId", "YOUR_NATIVE_RECTANGLE_AD_UNIT_ID");
        WeakReference<RelativeLayout> weakHolder = new WeakReference<>(holder);
        AdLoader adLoader = new AdLoader.Builder(context, adId)
                .forNativeAd(nativeAd -> {
                    // Runs once the ad arrives, possibly after the holder's screen has gone, and
                    // in that case the unused ad is destroyed.
                    RelativeLayout target = weakHolder.get();
                    if (target == null) {
                        nativeAd.destroy();
                        return;
                    }
                    View old = AppUtils.findChildByTag(target, -16, "adView");
                    if (old != null) {
                        target.removeView(old);
                    }
                    // Tagged here so that a later call can find and replace this view in whatever
                    // holder it ends up in.
                    NativeAdView adView = new NativeAdView(context, sizeType);
                    adView.setTag(-16, "adView");
                    adView.setNativeAd(nativeAd);
                    target.addView(adView, centered());
                    // Pooled under its size type and placement name, so a later call with the same
                    // size can move it to another holder once it is detached.
                    pool.add(adView, sizeType, adName);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        AppUtils.logDebug("AdsHelperNativeAdmob", "onAdFailedToLoad: " + adName + " " + error.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        removeAllAds();
    }

    public void pause() {
        pool.forEach(NativeAdView::pause);
    }

    public void resume() {
        pool.forEach(NativeAdView::resume);
    }

    public void removeAllAds() {
        pool.removeAll();
    }

    public void removeNoUseAds() {
        pool.removeIdle();
    }
}
