/*
 * Keeps a list of ad views, each with its kind, current placement and last-use time;
 * BannerAdManager and NativeAdHelper each own one pool. Callers try reuse first and add a new view
 * only when reuse returns null. removeIdle and removeAll pass views to the destroyer given at
 * construction, and nothing else in the pool frees an ad.
 */
package app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.hk43420.race668.fragment.MyRecyclerView;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The ad views of one helper (BannerAdManager, NativeAdHelper), kept for reuse as
 * BannerAdmobHelper keeps its own: a view left on a screen that is gone is detached, then handed
 * out again for a placement of the same kind; idle views are destroyed after five minutes.
 */
class AdViewPool<V extends View> {
    private final ArrayList<Entry<V>> entries = new ArrayList<>();
    private final String logTag;
    /**
     * Frees one view's ad, for example TPBanner::onDestroy or NativeAdView::destroy; it is called
     * only for a view that is leaving the list.
     */
    private final Consumer<V> destroyer;

    AdViewPool(String logTag, Consumer<V> destroyer) {
        this.logTag = logTag;
        this.destroyer = destroyer;
    }

    /**
     * Walks up from the view's grandparent: a view whose chain ends without meeting a
     * MyRecyclerView is on no live list, so it leaves its parent.
     */
    private void detachFromGoneScreen(View view) {
        if (view.getParent() == null) {
            return;
        }
        ViewParent parent = view.getParent();
        while (parent.getParent() != null) {
            if (parent.getParent() instanceof MyRecyclerView) {
                return;
            }
            parent = parent.getParent();
        }
        ((ViewGroup) view.getParent()).removeView(view);
    }

    /**
     * The first detached view of this kind, renamed to the placement and marked used now, or null.
     */
    V reuse(String kind, String placement) {
        // Every entry is checked first, so the second pass sees all views freed from gone screens,
        // not just those before the first match.
        for (Entry<V> entry : entries) {
            detachFromGoneScreen(entry.view);
        }
        for (Entry<V> entry : entries) {
            // Matches go in insertion order: with two detached "banner" entries, the older one is
            // handed out.
            if (entry.view.getParent() == null && entry.kind.equals(kind)) {
                AppUtils.logDebug(logTag, "GET: " + placement + " old: " + entry.placement + " total: " + entries.size());
                entry.placement = placement;
                entry.lastUsed = AppUtils.getGmtTimeMillis();
                return entry.view;
            }
        }
        return null;
    }

    void add(V view, String kind, String placement) {
        entries.add(new Entry<>(view, kind, placement));
        AppUtils.logDebug(logTag, "NEW: " + placement + " total: " + entries.size());
    }

    void forEach(Consumer<V> action) {
        for (Entry<V> entry : entries) {
            action.accept(entry.view);
        }
    }

    void removeAll() {
        for (Entry<V> entry : entries) {
            if (entry.view.getParent() != null) {
                ((ViewGroup) entry.view.getParent()).removeView(entry.view);
            }
            destroyer.accept(entry.view);
        }
        entries.clear();
    }

    /**
     * Attached views stay however old they are.
     */
    void removeIdle() {
        // Entries used within the last five minutes survive: a detached view last used six minutes
        // ago is destroyed, and one last used four minutes ago stays.
        long cutoff = AppUtils.getMillisAfterMinutes(-5);
        entries.removeIf(entry -> {
            if (entry.view.getParent() != null || entry.lastUsed >= cutoff) {
                return false;
            }
            destroyer.accept(entry.view);
            AppUtils.logDebug(logTag, "removeNoUseAds item: " + entry.placement);
            return true;
        });
    }

    private static class Entry<V> {
        final V view;
        final String kind;
        String placement;
        /**
         * Starts at creation time, so a view that was just added counts as used now and is not
         * idle.
         */
        long lastUsed = AppUtils.getGmtTimeMillis();

        Entry(V view, String kind, String placement) {
            this.view = view;
            this.kind = kind;
            this.placement = placement;
        }
    }
}
