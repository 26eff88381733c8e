// Stand-in for the TradPlus ads SDK: a loaded native ad. showAd renders it into the container
// with the app's layout, as the SDK does: the view with the id name "tp_native_title" gets the
// ad's title, here a label saying what it is.
package com.tradplus.ads.mgr.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TPCustomNativeAd {
    public void showAd(ViewGroup container, int layoutId, String adSceneId) {
        Context context = container.getContext();
        View ad = LayoutInflater.from(context).inflate(layoutId, container, false);
        TextView title = ad.findViewById(context.getResources().getIdentifier("tp_native_title", "id", context.getPackageName()));
        if (title != null) {
            title.setText("TradPlus native ad (stand-in)");
        }
        container.removeAllViews();
        container.addView(ad);
    }
}
