/*
 * A FrameLayout that holds one native ad. TradPlus draws its ad into it; for AdMob the layout is
 * inflated here with only the headline filled in, and the ad is kept so that destroy can release
 * it.
 */
package app.widget;

import app.ads.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.hk43420.race668.R;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;

/**
 * One native ad of either network in the native ad layout (view_native_ad): a banner-high row for
 * "ADS_SIZE_SMALL", a rectangle otherwise.
 */
public class NativeAdView extends FrameLayout {
    private NativeAd admobAd;

    public NativeAdView(Context context, String sizeType) {
        super(context);
        // The minimum height is 50 dp for "ADS_SIZE_SMALL" and 250 dp for every other size type.
        setMinimumHeight((int) AppUtils.dpToPx(sizeType.equals("ADS_SIZE_SMALL") ? 50 : 250));
    }

    /**
     * TradPlus renders its ad into the layout itself, filling the views named tp_native_*.
     */
    public void setNativeAd(TPCustomNativeAd ad) {
        ad.showAd(this, R.layout.view_native_ad, "");
    }

    public void setNativeAd(NativeAd ad) {
        admobAd = ad;
        // Cleared first so that binding again does not stack a second copy of the layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_native_ad, this, true);
        ((TextView) findViewById(R.id.tp_native_title)).setText(ad.getHeadline());
    }

    /**
     * The layout holds no media that plays, so there is nothing to pause or resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // A TradPlus ad is not kept here, so only its views are dropped.
        removeAllViews();
        if (admobAd != null) {
            admobAd.destroy();
            admobAd = null;
        }
    }
}
