// Stand-in for the TradPlus ads SDK: a banner view. A load shows a plain labelled placeholder that
// fills the space its parent gives it, at least a banner's 50 dp high, and reports onAdLoaded on
// the main looper. Like the SDK's banner it frees itself when taken off the window, unless
// setAutoDestroy(false) was called.
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tradplus.ads.base.bean.TPAdInfo;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener;
    private boolean autoDestroy = true;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    /**
     * adUnitId is ignored and a load never fails here, whereas the SDK requests an ad for that
     * unit and can report a failed load.
     */
    public void loadAd(String adUnitId) {
        TextView label = new TextView(getContext());
        label.setText("TradPlus banner (stand-in)");
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        label.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0xB2));
        label.setTextColor(Color.rgb(0xBF, 0x36, 0x0C));
        removeAllViews();
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdLoaded(new TPAdInfo());
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        removeAllViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoDestroy) {
            onDestroy();
        }
    }
}
