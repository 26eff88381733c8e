/*
 * Hands out TradPlus banner views of two kinds, "banner" and "rectangle", each with its own ad
 * unit id read from the server settings. A call first gives back a detached pooled view of the
 * same kind, renamed to the new placement; only when there is none does it create and load a new
 * TPBanner, which enters the pool at once. removeAllAds and removeNoUseAds destroy pooled banners,
 * either all of them or only the idle ones, and the pause and resume hooks only log.
 */
package app.ads;

import android.content.Context;
import android.view.View;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

/**
 * TradPlus banners and rectangles, pooled like BannerAdmobHelper's AdMob views.
 */
public class BannerAdManager {
    private static BannerAdManager instance;
    private final AdViewPool<TPBanner> pool = new AdViewPool<>("AdsHelperBannerTradPlus", TPBanner::onDestroy);

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public View loadBanner(Context context, String type) {
        return load(context, "banner", ServerList.getInstance().getSetting("adBannerId", "YOUR_TRADPLUS_BANNER_UNIT_ID"), type);
    }

    public View loadRectangle(Context context, String type) {
        return load(context, "rectangle", ServerList.getInstance().getSetting("adRectangleId", "YOUR_TRADPLUS_RECTANGLE_UNIT_ID"), type);
    }

    /**
     * Null once ads are removed, as BannerAdmobHelper gives. A new banner stays alive off the
     * window (no auto destroy), so that the pool can hand it out again.
     */
    private View load(Context context, String kind, String adUnitId, String placement) {
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            removeAllAds();
            return null;
        }
        TPBanner banner = pool.reuse(kind, placement);
        if (banner != null) {
            return banner;
        }
        banner = new TPBanner(context);
        // This is the same tag NativeAdHelper gives its views and looks for in holders with
        // AppUtils.findChildByTag.
        banner.setTag(-16, "adView");
        banner.setAutoDestroy(false);
        // The listener only logs, so a banner whose load failed still stays in the pool and can be
        // handed out again.
        banner.setAdListener(new BannerAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperBannerTradPlus", "onAdLoaded " + placement + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdLoadFailed(TPAdError error) {
                AppUtils.logDebug("AdsHelperBannerTradPlus", "onAdLoadFailed " + placement + ": " + error.getErrorMsg());
            }
        });
        banner.loadAd(adUnitId);
        // Added before its load finishes, so a later call can already reuse a banner that is still
        // loading once it has been detached.
        pool.add(banner, kind, placement);
        return banner;
    }

    public void onDestroy() {
        removeAllAds();
    }

    public void onPause() {
        AppUtils.logDebug("AdsHelperBannerTradPlus", "onPause");
    }

    public void onResume() {
        AppUtils.logDebug("AdsHelperBannerTradPlus", "onResume");
    }

    public void removeAllAds() {
        pool.removeAll();
    }

    public void removeNoUseAds() {
        pool.removeIdle();
    }
}
