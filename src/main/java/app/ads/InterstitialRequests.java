/*
 * Holds the state that both interstitial networks share: the paused flag, a one-shot skip mark and
 * a weak reference to the last requesting activity. Each subclass supplies isReady, load and show.
 * request and showAd lead into showReady, which a subclass's load callback also calls.
 */
package app.ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The interstitial rules of both networks (InterstitialAdManager, InterstitialAdHelper): a request
 * loads an ad and shows it over the requesting screen once it is ready; one ready while paused, or
 * after that screen closed, waits for the next request. The race change's request is dropped when
 * skipNextRequest marked it.
 */
abstract class InterstitialRequests {
    private boolean paused;
    private boolean skipNext;
    private WeakReference<Activity> screen = new WeakReference<>(null);

    abstract boolean isReady();

    abstract void load(Activity activity);

    abstract void show(Activity activity);

    void request(Activity activity) {
        // One request uses up the mark: after skipNextRequest, the first request does nothing and
        // the second shows as normal. showAd itself ignores the mark.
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
        // Replaced on every call, so a later request's activity takes over from a load that is
        // still running.
        screen = new WeakReference<>(activity);
        if (isReady()) {
            showReady();
        } else {
            load(activity);
        }
    }

    /**
     * Also called by the network's load callback.
     */
    void showReady() {
        Activity activity = screen.get();
        if (paused || activity == null || activity.isFinishing() || !isReady() || RemoveAdsHelper.getInstance().isRemoveAds()) {
            return;
        }
        show(activity);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void skipNextRequest() {
        skipNext = true;
    }
}
