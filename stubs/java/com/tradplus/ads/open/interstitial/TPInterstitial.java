// Stand-in for the TradPlus ads SDK: an interstitial placement. A load makes an ad ready and
// reports onAdLoaded on the main looper; showAd covers the screen with a plain labelled
// placeholder that a tap closes, which reports onAdClosed.
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdInfo;

public class TPInterstitial {
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    /**
     * The context and ad unit id are ignored here, whereas the SDK's interstitial loads its ads
     * for the given unit.
     */
    public TPInterstitial(Context context, String adUnitId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No failure is ever reported, unlike the SDK, whose load can end in onAdFailed.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new TPAdInfo());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String adSceneId) {
        if (!ready) {
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(activity);
        label.setText("TradPlus interstitial (stand-in): tap to close");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onAdClosed(new TPAdInfo());
            }
        });
        dialog.show();
    }

    public void onDestroy() {
        destroyed = true;
        ready = false;
    }
}
