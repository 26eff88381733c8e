// Stand-in for the TradPlus ads SDK: SDK start-up, which completes at once and tells the init
// listener on the main looper.
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TradPlusSdk {
    private static TradPlusInitListener initListener;

    private TradPlusSdk() {
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        TradPlusInitListener listener = initListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
        }
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }
}
