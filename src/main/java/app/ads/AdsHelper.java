/*
 * Routes every ad request to one of two network back ends, chosen once at construction from the
 * server "adNetwork" setting. Every method except initSDK and the two native-flag getters does
 * nothing until initSDK's completion callback sets the initialized flag; getBanner returns an
 * empty View in that case. Lifecycle and cleanup calls fan out to the chosen network's native,
 * banner and interstitial helpers. The native helper is reached when either native id is
 * configured, and the banner helper unless both are.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdsHelper {
    private static AdsHelper instance;
    /**
     * Holds one of three internal strings. The setting is compared with equals, so any value other
     * than exactly "ADMOB" or "TradPlusAD" (for example "admob") gives AD_NETWORK_NULL, and every
     * dispatch below then falls through.
     */
    private final String adNetwork;
    /**
     * True when the "adNativeBannerId" setting is non-empty. Like the network, it is read only
     * once, in the constructor.
     */
    private final boolean hasNativeBanner;
    private final boolean hasNativeRectangle;
    /**
     * Set to true only by the callbacks passed in initSDK, and never reset to false in this class.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public AdsHelper() {
        // An absent setting defaults to "ADMOB", so a device with no stored or fetched settings
        // takes the AdMob path.
        String net = ServerList.getInstance().getSetting("adNetwork", "ADMOB");
        if ("ADMOB".equals(net)) {
            this.adNetwork = "AD_NETWORK_ADMOB";
        } else if ("TradPlusAD".equals(net)) {
            this.adNetwork = "AD_NETWORK_TRADPLUS";
        } else {
            this.adNetwork = "AD_NETWORK_NULL";
        }

        this.hasNativeBanner = !ServerList.getInstance().getSetting("adNativeBannerId", "").isEmpty();
        this.hasNativeRectangle = !ServerList.getInstance().getSetting("adNativeRectangleId", "").isEmpty();

        AppUtils.logDebug("AdsHelper", "adNetwork: " + this.adNetwork + ", isNativeBanner: " + this.hasNativeBanner +
                ", isNativeRectangle: " + this.hasNativeRectangle);
    }

    /**
     * The constructor reads ServerList settings, so the network and native flags are fixed by
     * whatever settings exist at the first call here; later setting changes do not reach this
     * instance.
     */
    public static synchronized AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    //Return banner
    public synchronized View getBanner(Context context, String placement, String type) {
        // A placement of "ADS_SIZE_SMALL" gives an anchored banner and any other value gives a
        // rectangle, with type passed through as the label. The AdMob helper returns null while
        // remove-ads is active, so callers cannot assume a non-null View.
        AppUtils.logDebug("AdsHelper", "getBanner " + this.adNetwork + " " + placement);

        //Do not return an Ad if it not already inited
        if (!this.initialized.get()) {
            // An empty placeholder View keeps this path non-null, so a caller can attach the
            // result before initialization finishes.
            return new View(context);
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            if (placement.equals("ADS_SIZE_SMALL")) {
                return BannerAdmobHelper.getInstance().getBanner(context, type);
            }
            return BannerAdmobHelper.getInstance().getRectangle(context, type);
        }
        if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (placement.equals("ADS_SIZE_SMALL")) {
                return BannerAdManager.getInstance().loadBanner(context, type);
            }
            return BannerAdManager.getInstance().loadRectangle(context, type);
        }

        // AD_NETWORK_NULL also receives an empty View rather than null.
        return new View(context);
    }

    public boolean isNativeBanner() {
        return this.hasNativeBanner;
    }

    public boolean isNativeRectangle() {
        return this.hasNativeRectangle;
    }

    /**
     * AdMob preloads through InterstitialAdManager, while the other network loads through
     * InterstitialAdHelper. A later showInterstitial call uses the same pairing.
     */
    public synchronized void loadInterstitial(Activity activity) {
        AppUtils.logDebug("AdsHelper", "loadInterstitial " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            InterstitialAdManager.getInstance().preload(activity);
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            InterstitialAdHelper.getInstance().loadAd(activity);
        }
    }

    /**
     * The RelativeLayout is handed to the network's native helper, which fills it. listPlacement
     * and type are passed through unchanged.
     */
    public synchronized void loadNativeAds(Context context, RelativeLayout view, String listPlacement, String type) {
        AppUtils.logDebug("AdsHelper", "loadNativeAds " + this.adNetwork + " " + listPlacement);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            NativeAdHelper.getInstance().loadAd(context, view, listPlacement, type);
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            NativeAdManager.getInstance().loadNativeAd(context, view, listPlacement, type);
        }
    }

    /**
     * Unlike the load and show methods, this method and the other lifecycle methods are not
     * synchronized.
     */
    public void onDestroy() {
        AppUtils.logDebug("AdsHelper", "onDestroy " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            // The native helper is touched only if at least one native id is configured.
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdHelper.getInstance().destroy();
            }
            // The banner helper is skipped only when both native ids are set. For example, a
            // native banner id with no native rectangle id runs both the native branch and this
            // banner branch.
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdmobHelper.getInstance().onDestroy();
            }
            InterstitialAdManager.getInstance();
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdManager.getInstance().destroy();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdManager.getInstance().onDestroy();
            }
            InterstitialAdHelper.getInstance().destroy();
        }
    }

    public void onPause() {
        AppUtils.logDebug("AdsHelper", "onPause " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdHelper.getInstance().pause();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdmobHelper.getInstance().onPause();
            }
            // The interstitial manager's lifecycle is forwarded regardless of the native flags.
            InterstitialAdManager.getInstance().onPause();
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdManager.getInstance().pause();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdManager.getInstance().onPause();
            }
            InterstitialAdHelper.getInstance().pause();
        }
    }

    public void onResume() {
        AppUtils.logDebug("AdsHelper", "onResume " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdHelper.getInstance().resume();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdmobHelper.getInstance().onResume();
            }
            InterstitialAdManager.getInstance().onResume();
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdManager.getInstance().resume();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdManager.getInstance().onResume();
            }
            InterstitialAdHelper.getInstance().resume();
        }
    }

    /**
     * Unlike removeFreeBanner, this also releases the interstitial helper.
     */
    public void removeAllAds() {
        AppUtils.logDebug("AdsHelper", "removeAllAds " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdHelper.getInstance().removeAllAds();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdmobHelper.getInstance().removeAllAds();
            }
            InterstitialAdManager.getInstance().release();
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdManager.getInstance().removeAllAds();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdManager.getInstance().removeAllAds();
            }
            InterstitialAdHelper.getInstance().release();
        }
    }

    /**
     * Only prunes native and banner pools through their removeNoUseAds or removeUnusedAds calls;
     * interstitials are left alone.
     */
    public void removeFreeBanner() {
        AppUtils.logDebug("AdsHelper", "removeFreeBanner " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdHelper.getInstance().removeNoUseAds();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdmobHelper.getInstance().removeNoUseAds();
            }
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            if (this.hasNativeBanner || this.hasNativeRectangle) {
                NativeAdManager.getInstance().removeUnusedAds();
            }
            if (!this.hasNativeBanner || !this.hasNativeRectangle) {
                BannerAdManager.getInstance().removeNoUseAds();
            }
        }
    }

    public synchronized void showInterstitial(Activity activity) {
        AppUtils.logDebug("AdsHelper", "showInterstitial " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            InterstitialAdManager.getInstance().showAd(activity);
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            InterstitialAdHelper.getInstance().showAd(activity);
        }
    }

    /**
     * Opens the chosen SDK's own inspection or test screen, and only after initialization.
     */
    public void showMediationDebugger(Context context) {
        AppUtils.logDebug("AdsHelper", "showMediationDebugger " + this.adNetwork);

        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            AdMobInitializer.getInstance().openAdInspector(context);
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            TradPlusInitializer.getInstance().showTestTools(context);
        }
    }

    /**
     * No initialized check here, so each call runs the privacy-and-init flow again. With
     * AD_NETWORK_NULL neither branch runs, the callback is never invoked, and the flag stays
     * false.
     */
    public synchronized void initSDK(Activity activity, AdsInitCallback callback) {
        AppUtils.logDebug("AdsHelper", "initSDK " + this.adNetwork);

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            AdMobInitializer.getInstance().showPrivacyAndInit(activity, () -> {
                // The flag is set before onReady so that ads requested inside onReady pass the
                // initialized checks.
                initialized.set(true);
                if (callback != null) {
                    callback.onReady();
                }
            });
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            TradPlusInitializer.getInstance().showPrivacyAndInit(activity, () -> {
                initialized.set(true);
                if (callback != null) {
                    callback.onReady();
                }
            });
        }
    }

    public synchronized void skipNextInterstitialRequest() {
        AppUtils.logDebug("AdsHelper", "skipNextInterstitialRequest " + this.adNetwork);

        //Do not load an interstitial if it not already inited
        if (!this.initialized.get()) {
            return;
        }

        if (this.adNetwork.equals("AD_NETWORK_ADMOB")) {
            // Forwarded to the interstitial helper of the chosen network, which decides how the
            // skip is applied.
            InterstitialAdManager.getInstance().skipNextRequest();
        } else if (this.adNetwork.equals("AD_NETWORK_TRADPLUS")) {
            InterstitialAdHelper.getInstance().skipNextRequest();
        }
    }


    /**
     * Invoked only after the initialized flag is true, and never for AD_NETWORK_NULL.
     */
    public interface AdsInitCallback {
        void onReady();
    }
}
