/*
 * Keeps a pool of AdMob AdView banners and medium rectangles so that views no longer on screen can
 * be handed out again instead of reloaded. getBanner and getRectangle first detach pooled views
 * whose ancestry has no MyRecyclerView above the direct parent. They then reuse a detached entry
 * of the matching kind, or create, load and pool a new one. removeNoUseAds destroys detached
 * entries idle beyond a five-minute cutoff, while removeAllAds and onDestroy empty the pool. The
 * remove-ads flag makes both getters clear the pool and return null.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.hk43420.race668.fragment.MyRecyclerView;

import java.util.ArrayList;

public class BannerAdmobHelper {
    private static BannerAdmobHelper instance;
    /**
     * Entries leave this list only through onDestroy, removeAllAds and removeNoUseAds; the getters
     * only add or reuse.
     */
    private final ArrayList<BannerEntry> banners = new ArrayList<>();

    /**
     * Builds a default AdRequest
     */
    private AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    public static synchronized BannerAdmobHelper getInstance() {
        if (instance == null) {
            instance = new BannerAdmobHelper();
        }
        return instance;
    }

    /**
     * Detaches pooled views from their direct parent unless the grandparent or a higher ancestor
     * is a MyRecyclerView. This frees views left in non-list layouts for reuse; entries stay in
     * the pool either way.
     */
    private void removeNullParents() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeNullParent start: " + this.banners.size());
        for (int i = 0; i < this.banners.size(); i++) {
            AdView adView = this.banners.get(i).view;
            if ((adView != null) && (adView.getParent() != null)) {
                ViewParent parent = adView.getParent();
                while (true) {
                    // Reaching an ancestor with no parent means no MyRecyclerView was found above,
                    // so the view is removed from its immediate parent.
                    if (parent.getParent() == null) {
                        ((ViewGroup) this.banners.get(i).view.getParent()).removeView(this.banners.get(i).view);
                        AppUtils.logDebug("AdsHelperBannerAdmob", "removeNullParent item: " + this.banners.get(i).placement);
                        break;
                    }
                    // The check is on parent.getParent(), starting at the grandparent. With view →
                    // FrameLayout → MyRecyclerView the view is kept, but a MyRecyclerView as the
                    // direct parent is never tested here.
                    if (parent.getParent() instanceof MyRecyclerView) {
                        break;
                    }
                    parent = parent.getParent();
                }

            } else {
                AppUtils.logDebug("AdsHelperBannerAdmob", "removeNullParent already: " + this.banners.get(i).placement);
            }
        }
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeNullParent end: " + this.banners.size());
    }

    public AdView getBanner(Context context, String type) {
        // With remove-ads active the whole pool is destroyed, including rectangles, and null is
        // returned.
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            AppUtils.logDebug("AdsHelperBannerAdmob", "Banner isRemoveAds");
            removeAllAds();
            return null;
        }
        removeNullParents();
        for (int i = 0; i < this.banners.size(); i++) {
            // A view is free only when it has no parent after removeNullParents, and its entry
            // kind must match, so banners and rectangles are never swapped.
            if ((this.banners.get(i).view.getParent() == null) && (this.banners.get(i).type.equals("banner"))) {
                AppUtils.logDebug("AdsHelperBannerAdmob", "Banner GET: " + type + " old: " + this.banners.get(i).placement + " total: " + this.banners.size());
                // The entry's placement is overwritten with the new label, but the AdListener
                // keeps the label from the view's creation, so its log lines show the first one.
                this.banners.get(i).placement = type;
                this.banners.get(i).lastUsed = AppUtils.getGmtTimeMillis();
                // resume is called on the reused view before it is handed back.
                this.banners.get(i).view.resume();
                return this.banners.get(i).view;
            }
        }

        //Get new banner if we do not have an old one to reuse
        String id = ServerList.getInstance().getSetting("adBannerId", "YOUR_ADMOB_BANNER_UNIT_ID");
        AdView adView = new AdView(context);
        // Blocking descendant focus and focus on the view keeps the ad from taking focus inside
        // the host layout.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setFocusable(false);
        adView.setTag(-16, "adView");
        adView.setAdUnitId(id);
        // The anchored adaptive size is computed from the screen width in dp, truncated to int,
        // for the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) AppUtils.getScreenWidthDp());
        adView.setAdSize(adSize);

        adView.setAdListener(new BannerAdListener(type));
        adView.loadAd(buildRequest());


        // A new entry's lastUsed starts at creation time, so a freshly loaded view that is never
        // attached becomes prunable after the cutoff.
        BannerEntry entry = new BannerEntry(adView, "banner", type);
        this.banners.add(entry);
        AppUtils.logDebug("AdsHelperBannerAdmob", "Banner NEW: " + type + " total: " + this.banners.size());
        return adView;
    }

    public AdView getRectangle(Context context, String type) {
        if (RemoveAdsHelper.getInstance().isRemoveAds()) {
            AppUtils.logDebug("AdsHelperBannerAdmob", "Rectangle isRemoveAds");
            removeAllAds();
            return null;
        }
        removeNullParents();
        for (int i = 0; i < this.banners.size(); i++) {
            if ((this.banners.get(i).view.getParent() == null) && (this.banners.get(i).type.equals("rectangle"))) {
                AppUtils.logDebug("AdsHelperBannerAdmob", "Rectangle GET: " + type + " old: " + this.banners.get(i).placement + " total: " + this.banners.size());
                this.banners.get(i).placement = type;
                this.banners.get(i).lastUsed = AppUtils.getGmtTimeMillis();
                this.banners.get(i).view.resume();
                return this.banners.get(i).view;
            }
        }


        //Get new rectangle if we do not have an old one to reuse
        String id = ServerList.getInstance().getSetting("adRectangleId", "YOUR_ADMOB_RECTANGLE_UNIT_ID");
        AdView adView = new AdView(context);
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setFocusable(false);
        adView.setTag(-16, "adView");
        adView.setAdUnitId(id);
        // Rectangles use the fixed MEDIUM_RECTANGLE size rather than an adaptive one.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adView.setAdListener(new BannerAdListener(type));
        adView.loadAd(buildRequest());

        BannerEntry entry = new BannerEntry(adView, "rectangle", type);
        this.banners.add(entry);
        AppUtils.logDebug("AdsHelperBannerAdmob", "Rectangle NEW: " + type + " total: " + this.banners.size());
        return adView;
    }

    /**
     * Does the same work as removeAllAds: always taking index 0 drains the list front to back,
     * detaching and destroying each view.
     */
    public void onDestroy() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "onDestroy start: " + this.banners.size());
        while (!this.banners.isEmpty()) {
            if (this.banners.get(0).view.getParent() != null) {
                ((ViewGroup) this.banners.get(0).view.getParent()).removeView(this.banners.get(0).view);
            }
            this.banners.get(0).view.destroy();
            // Clearing the reference before removal drops this entry's hold on the destroyed view.
            this.banners.get(0).view = null;
            this.banners.remove(0);
        }
        AppUtils.logDebug("AdsHelperBannerAdmob", "onDestroy end: " + this.banners.size());
    }

    /**
     * Only logs; pooled views are not paused here, and reused views are resumed by the getters.
     */
    public void onPause() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "onPause");
    }

    public void onResume() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "onResume");
    }

    public void removeAllAds() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeAllAds start: " + this.banners.size());
        while (!this.banners.isEmpty()) {
            if (this.banners.get(0).view.getParent() != null) {
                ((ViewGroup) this.banners.get(0).view.getParent()).removeView(this.banners.get(0).view);
            }
            this.banners.get(0).view.destroy();
            this.banners.get(0).view = null;
            this.banners.remove(0);
        }
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeAllAds end: " + this.banners.size());
    }

    /**
     * Index i advances only when nothing is removed, because remove(i) shifts later entries down.
     * For [A attached, B stale, C stale], A is kept (i=1), B is removed, C moves to index 1 and is
     * removed, and the loop ends with one entry.
     */
    public void removeNoUseAds() {
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeNoUseAds start: " + this.banners.size());
        int i = 0;
        while ((!this.banners.isEmpty()) && (i < this.banners.size())) {
            // Only detached views whose lastUsed is below the cutoff from
            // AppUtils.getMillisAfterMinutes(-5) are destroyed; attached views are kept however
            // old.
            if ((this.banners.get(i).view.getParent() == null) && (this.banners.get(i).lastUsed < AppUtils.getMillisAfterMinutes(-5))) {
                this.banners.get(i).view.destroy();
                this.banners.get(i).view = null;
                AppUtils.logDebug("AdsHelperBannerAdmob", "removeNoUseAds item: " + this.banners.get(i).placement);
                this.banners.remove(i);
            } else {
                i++;
            }
        }
        AppUtils.logDebug("AdsHelperBannerAdmob", "removeNoUseAds end: " + this.banners.size());
    }

    /**
     * type is the kind, "banner" or "rectangle", used for matching on reuse. placement holds the
     * caller's label, which the getters receive in their type parameter. lastUsed is refreshed on
     * each reuse.
     */
    private static class BannerEntry {
        AdView view;
        public String type;
        public String placement;
        public long lastUsed;

        BannerEntry(AdView view, String type, String placement) {
            this.view = view;
            this.type = type;
            this.placement = placement;
            this.lastUsed = AppUtils.getGmtTimeMillis();
        }
    }

    /**
     * Only logs ad events, tagged with the label given when the view was created.
     */
    static class BannerAdListener extends AdListener {
        private final String placement;

        BannerAdListener(String placement) {
            this.placement = placement;
        }

        @Override
        public void onAdClicked() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdClicked " + this.placement);
        }

        @Override
        public void onAdClosed() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdClosed " + this.placement);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdFailedToLoad " + this.placement + ": " + error.getMessage());
        }

        @Override
        public void onAdImpression() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdImpression " + this.placement);
        }

        @Override
        public void onAdLoaded() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdLoaded " + this.placement);
        }

        @Override
        public void onAdOpened() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdOpened " + this.placement);
        }

        @Override
        public void onAdSwipeGestureClicked() {
            AppUtils.logDebug("AdsHelperBannerAdmob", "onAdSwipeGestureClicked " + this.placement);
        }
    }
}
