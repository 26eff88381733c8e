/*
 * Shows TradPlus native ads in RelativeLayout holders. Every created NativeAdView is kept in a
 * shared list, so a detached view can be reused by a later request of the same size type.
 * loadNativeAd first detaches, expires and reuses cached views, and starts a network load only
 * when none fits. The load's onAdLoaded callback then builds the view, swaps it into the holder
 * and adds it to the cache. Failed or still-loading requests are retried every 5000 ms on the main
 * thread until destroy() bumps a counter and clears the handler. The pause, resume, destroy and
 * remove methods all walk that same list.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.widget.NativeAdView;

import com.hk43420.race668.fragment.MyRecyclerView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.open.LoadAdEveryLayerListener;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeAdManager {
    
    private static NativeAdManager instance;

    /**
     * Lazily creates the single shared manager; synchronized so concurrent first calls still
     * create only one instance.
     */
    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * One cache entry per NativeAdView the manager has created; sizeType decides which requests
     * may reuse it, and adName is only used for logging.
     */
    private static class CachedAd {
        public NativeAdView adView;
        public String sizeType;
        public long expireTime;
        public String adName;
        public long lastUsedTime;

        CachedAd(NativeAdView adView, String sizeType, String adName) {
            this.adView = adView;
            this.sizeType = sizeType;
            // Fixed at creation and not refreshed on reuse, so an entry becomes eligible for
            // expiry 60 seconds after it was made, though removeExpiredAds drops it only while it
            // is detached.
            expireTime = AppUtils.getMillisAfterSeconds(60);
            this.adName = adName;
            this.lastUsedTime = AppUtils.getGmtTimeMillis();
        }
    }

    /**
     * Holds both views currently shown in a holder and detached ones; an entry with no parent is
     * the one available for reuse.
     */
    private final ArrayList<CachedAd> cachedAds = new ArrayList<>();
    // Load retries wait here, and destroy() drops them. destroyCount tells a load started before a
    // destroy() not to retry.
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private int destroyCount = 0;

    // Detaches cached ad views from their parent unless they are hosted inside a MyRecyclerView
    private void removeNullParent() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNullParent start: " + cachedAds.size());
        // The walk starts at the direct parent and climbs: reaching an ancestor whose parent is
        // null removes the ad from its direct parent. Finding a MyRecyclerView as the parent of
        // some ancestor keeps it. A MyRecyclerView that is itself the direct parent is skipped by
        // the check, so such a view is still detached.
        for (int i = 0; i < cachedAds.size(); i++) {
            View adView = cachedAds.get(i).adView;
            if (adView != null && adView.getParent() != null) {
                ViewParent p = adView.getParent();
                while (true) {
                    if (p.getParent() == null) {
                        ((ViewGroup) cachedAds.get(i).adView.getParent()).removeView(cachedAds.get(i).adView);
                        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNullParent item: " + cachedAds.get(i).adName);
                        break;
                    }
                    if (p.getParent() instanceof MyRecyclerView) {
                        break;
                    }
                    p = p.getParent();
                }
            } else {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNullParent already: " + cachedAds.get(i).adName);
            }
        }
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNullParent end: " + cachedAds.size());
    }

    /**
     * Either attaches a reusable cached view to holder and returns at once, or starts an
     * asynchronous load whose result is added to holder and to the cache later. When ads are
     * removed, every cached view is destroyed and nothing is loaded.
     */
    public void loadNativeAd(final Context context, final RelativeLayout holder, final String sizeType, final String adName) {
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            AppUtils.logDebug("AdsHelperNativeTradPlus", "isRemoveAds");
            removeAllAds();
            return;
        }

        // Detaching first lets views left in orphaned hierarchies count as unparented, which makes
        // them candidates both for expiry and for reuse in the loop below.
        removeNullParent();
        removeExpiredAds();
        // Takes the first detached entry with the same sizeType and stops there; its name and
        // last-used time are updated, but its expiry time is not.
        for (int i = 0; i < cachedAds.size(); i++) {
            if (cachedAds.get(i).adView.getParent() == null && cachedAds.get(i).sizeType.equals(sizeType)) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "GET: " + adName + " old: " + cachedAds.get(i).adName + " total: " + cachedAds.size());
                cachedAds.get(i).adName = adName;
                cachedAds.get(i).lastUsedTime = AppUtils.getGmtTimeMillis();
                // This matches the layout used in onAdLoaded.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // As in onAdLoaded, a rebound holder's tagged ad view goes first.
                View old = AppUtils.findChildByTag(holder, -16, "adView");
                if (old != null) {
                    holder.removeView(old);
                }
                holder.addView(cachedAds.get(i).adView, params);
                return;
            }
        }

        // Held weakly so a pending load does not keep the holder alive; if it has been collected
        // by the time the ad arrives, the ad is dropped without being cached.
        WeakReference<RelativeLayout> weakHolder = new WeakReference<>(holder);
        String adId = "";
        // Any sizeType other than "ADS_SIZE_SMALL" uses the rectangle ad unit setting, and the
        // same test picks the "Admob_Adchoices" value below.
        if (sizeType.equals("ADS_SIZE_SMALL")) {
            adId = ServerList.getInstance().getSetting("adNativeBannerId", "YOUR_NATIVE_BANNER_AD_UNIT_ID");
        } else {
            adId = ServerList.getInstance().getSetting("adNativeRectangleId", "YOUR_NATIVE_RECTANGLE_AD_UNIT_ID");
        }
        Map<String, Object> localMap = new HashMap<>();
        if (sizeType.equals("ADS_SIZE_SMALL")) {
            localMap.put("Admob_Adchoices", 2);
        } else {
            localMap.put("Admob_Adchoices", 1);
        }
        TPNative tpNative = new TPNative(context, adId);
        // Snapshot of the destroy counter for this load; both retry paths compare against it.
        final int destroysBefore = destroyCount;
        tpNative.setCustomParams(localMap);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd ad) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdLoaded: " + adName + " " + tpAdInfo.adSourceName);

                if (weakHolder.get() == null) {
                    AppUtils.logDebug("AdsHelperNativeTradPlus", "weakHolder null: " + adName);
                    return;
                }

                // Any ad view already in the holder is removed so it shows one ad. The replaced
                // view stays in cachedAds, now detached, and becomes reusable.
                View v = AppUtils.findChildByTag(weakHolder.get(), -16, "adView");
                if (v != null) {
                    weakHolder.get().removeView(v);
                }
                NativeAdView adView = new NativeAdView(context, sizeType);
                // The tag is what this callback and the reuse path in loadNativeAd search for when
                // clearing a holder.
                adView.setTag(-16, "adView");
                adView.setNativeAd(tpNative.getNativeAd());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                weakHolder.get().addView(adView, params);

                NativeAdManager.this.cachedAds.add(new CachedAd(adView, sizeType, adName));
                AppUtils.logDebug("AdsHelperNativeTradPlus", "NEW: " + adName + " total: " + NativeAdManager.this.cachedAds.size());
            }

            // Impression, close, click and show/load failure callbacks only log; retries are
            // driven from onAdAllLoaded and onAdIsLoading.
            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdImpression: " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdClosed: " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdClicked:  " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdLoadFailed: " + adName + " " + tpAdError.getErrorCode() + " " + tpAdError.getErrorMsg());
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdShowFailed: " + adName + " " + tpAdError.getErrorCode() + " " + tpAdError.getErrorMsg());
            }
        });
        tpNative.setAllAdLoadListener(new LoadAdEveryLayerListener() {
            @Override
            public void onAdStartLoad(String s) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdStartLoad: " + adName + " " + s);
            }

            @Override
            public void onBiddingStart(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onBiddingStart: " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onBiddingEnd: " + adName + " " + tpAdInfo.adSourceName + " : " + tpAdError.getErrorCode() + " " + tpAdError.getErrorMsg());
            }

            @Override
            public void oneLayerLoaded(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "oneLayerLoaded: " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "oneLayerLoadFailed: " + adName + " " + tpAdInfo.adSourceName + " : " + tpAdError.getErrorCode() + " " + tpAdError.getErrorMsg());
            }

            @Override
            public void oneLayerLoadStart(TPAdInfo tpAdInfo) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "oneLayerLoadStart: " + adName + " " + tpAdInfo.adSourceName);
            }

            @Override
            public void onAdAllLoaded(boolean b) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdAllLoaded: " + adName + " " + (b ? "true" : "false"));

                // A retry reuses the same TPNative and listeners, so a later success still goes
                // through onAdLoaded with this call's holder, sizeType and adName.
                if (!b && destroysBefore == destroyCount) {
                    // A failed load retries the same TPNative after 5000 ms on the main thread.
                    // This repeats for as long as loads keep failing, until destroy().
                    retryHandler.postDelayed(tpNative::loadAd, 5000);
                }
            }

            @Override
            public void onAdIsLoading(String s) {
                AppUtils.logDebug("AdsHelperNativeTradPlus", "onAdIsLoading: " + adName + " " + s);
                // Unlike onAdAllLoaded, this retry does not depend on a failed result; each
                // loading notice before a destroy() schedules another loadAd after 5000 ms.
                if (destroysBefore == destroyCount) {
                    retryHandler.postDelayed(tpNative::loadAd, 5000);
                }
            }
        });
        tpNative.loadAd();

        AppUtils.logDebug("AdsHelperNativeTradPlus", "loadAds: " + adName);
    }

    /**
     * Detaches, destroys and drops every entry, working from the head until the list is empty.
     * Loads still in flight can add entries afterwards through onAdLoaded, but no failed load is
     * retried.
     */
    public void destroy() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "onDestroy");
        // Incrementing before the cache is cleared makes every earlier load's snapshot stale, and
        // clearing the handler drops retries already queued.
        destroyCount++;
        retryHandler.removeCallbacksAndMessages(null);
        while (!cachedAds.isEmpty()) {
            if (cachedAds.get(0).adView.getParent() != null) {
                ((ViewGroup) cachedAds.get(0).adView.getParent()).removeView(cachedAds.get(0).adView);
            }
            cachedAds.get(0).adView.destroy();
            cachedAds.get(0).adView = null;
            cachedAds.remove(0);
        }
    }

    /**
     * Forwards to every cached view, whether attached or detached.
     */
    public void pause() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "onPause");
        for (CachedAd item : cachedAds) {
            item.adView.pause();
        }
    }

    public void resume() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "onResume");
        for (CachedAd item : cachedAds) {
            item.adView.resume();
        }
    }

    /**
     * Same teardown loop as destroy(), but the counter is not bumped and the handler is not
     * cleared, so queued retries still run.
     */
    public void removeAllAds() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeAllAds start: " + cachedAds.size());
        while (!cachedAds.isEmpty()) {
            if (cachedAds.get(0).adView.getParent() != null) {
                ((ViewGroup) cachedAds.get(0).adView.getParent()).removeView(cachedAds.get(0).adView);
            }
            cachedAds.get(0).adView.destroy();
            cachedAds.get(0).adView = null;
            cachedAds.remove(0);
        }
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeAllAds end: " + cachedAds.size());
    }

    public void removeExpiredAds() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeExpired start: " + cachedAds.size());
        // The index advances only when an entry is kept, because remove shifts the following
        // entries down; attached views are never removed here however old they are.
        for (int i = 0; !cachedAds.isEmpty() && i < cachedAds.size(); ) {
            if (cachedAds.get(i).adView.getParent() == null &&
                    cachedAds.get(i).expireTime < AppUtils.getGmtTimeMillis()) {
                cachedAds.get(i).adView.destroy();
                cachedAds.get(i).adView = null;
                AppUtils.logDebug("AdsHelperNativeTradPlus", "removeExpired item: " + cachedAds.get(i).adName);
                cachedAds.remove(i);
            } else {
                i++;
            }
        }
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeExpired end: " + cachedAds.size());
    }

    public void removeUnusedAds() {
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNoUseAds start: " + cachedAds.size());
        for (int i = 0; !cachedAds.isEmpty() && i < cachedAds.size(); ) {
            // An entry is dropped when it is detached and its lastUsedTime is earlier than the
            // value of getMillisAfterMinutes(-5); reuse in loadNativeAd refreshes lastUsedTime and
            // so keeps an entry alive.
            if (cachedAds.get(i).adView.getParent() == null &&
                    cachedAds.get(i).lastUsedTime < AppUtils.getMillisAfterMinutes(-5)) {
                cachedAds.get(i).adView.destroy();
                cachedAds.get(i).adView = null;
                AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNoUseAds item: " + cachedAds.get(i).adName);
                cachedAds.remove(i);
            } else {
                i++;
            }
        }
        AppUtils.logDebug("AdsHelperNativeTradPlus", "removeNoUseAds end: " + cachedAds.size());
    }

}
