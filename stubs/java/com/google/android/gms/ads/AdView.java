// Stand-in for the Google Mobile Ads SDK (AdMob): a banner view. A load shows a plain placeholder
// of the ad size with a label and reports onAdLoaded to its listener on the main looper. These
// placeholders do not refresh, so resume has nothing to restart.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize = new AdSize(320, 50);
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ad unit ID is ignored in this stub, unlike AdMob, which requires one set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setText("AdMob ad " + adSize.getWidth() + "x" + adSize.getHeight() + " (stand-in)");
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.rgb(0xBB, 0xDE, 0xFB));
        label.setTextColor(Color.rgb(0x0D, 0x47, 0xA1));
        removeAllViews();
        addView(label, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density), Gravity.CENTER));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
