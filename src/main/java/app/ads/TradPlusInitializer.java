/*
 * Runs the shared consent step and then starts TradPlus, passing the caller's callback on to
 * TradPlus's init listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.meditaiton.utils.ImportSDKUtil;

/**
 * Starts TradPlus: the privacy step (shared with AdMob), then the SDK with the app id from the
 * server's settings, then the caller's callback.
 */
public class TradPlusInitializer {
    private static TradPlusInitializer instance;

    public static synchronized TradPlusInitializer getInstance() {
        if (instance == null) {
            instance = new TradPlusInitializer();
        }
        return instance;
    }

    private static String appId() {
        // Read from the server settings on each call, so init and the test tools both use the
        // current value.
        return ServerList.getInstance().getSetting("adAppId", "YOUR_TRADPLUS_APP_ID");
    }

    public void showPrivacyAndInit(Activity activity, Runnable callback) {
        AdMobInitializer.showPrivacy(activity, () -> {
            // The listener is set before initSdk so that it is in place when initialization
            // reports, and the callback runs from it.
            TradPlusSdk.setTradPlusInitListener(callback::run);
            TradPlusSdk.initSdk(activity.getApplicationContext(), appId());
        });
    }

    /**
     * TradPlus's test tools need an activity to show in.
     */
    public void showTestTools(Context context) {
        if (context instanceof Activity) {
            ImportSDKUtil.getInstance().showTestTools((Activity) context, appId());
        }
    }
}
