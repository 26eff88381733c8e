/*
 * Runs Google's consent step and then AdMob's initialization, each started from the previous
 * step's callback, so the SDK starts only after consent has been settled one way or another.
 * showPrivacy is static and package-visible so that TradPlusInitializer can put its own SDK start
 * behind the same consent step. The singleton itself holds no state.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Starts AdMob: the privacy step, then the SDK, then the caller's callback.
 */
public class AdMobInitializer {
    private static AdMobInitializer instance;

    public static synchronized AdMobInitializer getInstance() {
        if (instance == null) {
            instance = new AdMobInitializer();
        }
        return instance;
    }

    /**
     * The privacy step of both networks: the consent form is shown when the user's region needs
     * one. The next step runs once the form is closed, or not needed, or unavailable; the SDKs then
     * go by whatever consent is stored.
     */
    static void showPrivacy(Activity activity, Runnable next) {
        // Consent information is fetched on every call, and each path below ends by running next:
        // a shown form closing, no form being needed, a form error, or a failed request.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> next.run()),
                requestError -> {
                    AppUtils.logDebug("AdMobInitializer", "consent update failed: " + requestError.getMessage());
                    next.run();
                });
    }

    public void showPrivacyAndInit(Activity activity, Runnable callback) {
        // callback runs from MobileAds' initialization listener; the status that listener reports
        // is never looked at.
        showPrivacy(activity, () -> MobileAds.initialize(activity, status -> callback.run()));
    }

    /**
     * The SDK opens its ad inspector only on a test device; anywhere else it reports why not.
     */
    public void openAdInspector(Context context) {
        MobileAds.openAdInspector(context, error -> {
            if (error != null) {
                AppUtils.logDebug("AdMobInitializer", "openAdInspector: " + error.getMessage());
            }
        });
    }
}
