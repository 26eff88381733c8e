/*
 * Tests AdsHelper and the ad helpers behind it without a server. Each test resets their singletons
 * by reflection, empties the fake billing purchases and builds a plain activity. adsFor stores the
 * network in the saved settings, which AdsHelper reads in place of a loaded list. The tests check
 * that nothing shows before initSDK, that initSDK's callback runs only for a known network, how
 * banner pools reuse and trim views, that a rebound row keeps one native ad, and that an
 * unverifiable remove-ads purchase is revoked.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdsHelper;
import app.ads.AppUtils;
import app.ads.BannerAdManager;
import app.ads.BannerAdmobHelper;
import app.ads.InterstitialAdHelper;
import app.ads.InterstitialAdManager;
import app.ads.NativeAdHelper;
import app.ads.NativeAdManager;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.ServerList;
import app.widget.NativeAdView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hk43420.race668.fragment.MyRecyclerView;
import com.tradplus.ads.open.banner.TPBanner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Which ad network serves, the banner pools, and the remove-ads purchase check. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // These helpers are all singletons, so clearing them keeps one test's state, or one
        // network's loop round, from leaking into the next.
        Singletons.reset(AdsHelper.class, ServerList.class, RemoveAdsHelper.class, BannerAdmobHelper.class,
                BannerAdManager.class, NativeAdHelper.class, NativeAdManager.class, InterstitialAdManager.class,
                InterstitialAdHelper.class);
        // An empty purchase list means billing reports no purchase, so ads start not removed.
        BillingClient.setPurchasesForTest(Collections.emptyList());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The saved server settings name the network, as before the server list has loaded. */
    private static AdsHelper adsFor(String network) {
        // The JSON names only adNetwork, so other settings fall back to their defaults.
        PrefStore.getInstance().putString("server_setting", "{\"adNetwork\": \"" + network + "\"}");
        return AdsHelper.getInstance();
    }

    private static void idle() {
        // Runs everything posted to the main looper, where the helpers deliver their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Marks every pooled banner of the network as last used long ago. */
    private static void ageBanners(String network) throws ReflectiveOperationException {
        // The two networks keep their pools differently: AdMob in the helper's banners list, the
        // other in the entries of BannerAdManager's pool.
        List<?> entries = network.equals("ADMOB")
                ? (List<?>) field(BannerAdmobHelper.getInstance(), "banners")
                : (List<?>) field(field(BannerAdManager.getInstance(), "pool"), "entries");
        for (Object entry : entries) {
            Field lastUsed = entry.getClass().getDeclaredField("lastUsed");
            lastUsed.setAccessible(true);
            // A lastUsed of 0 counts as idle far longer than any trim limit.
            lastUsed.setLong(entry, 0L);
        }
    }

    @Test
    public void adsGoToTheConfiguredNetworkOnlyAfterItsInit() throws Exception {
        Object[][] networks = {{"ADMOB", AdView.class}, {"TradPlusAD", TPBanner.class}};
        for (Object[] network : networks) {
            // Calls setUp again so the second network starts with new singletons.
            setUp();
            AdsHelper ads = adsFor((String) network[0]);
            RelativeLayout holder = new RelativeLayout(activity);
            int dialogs = ShadowDialog.getShownDialogs().size();

            // Before init nothing real is served: getBanner gives a plain View, the native holder
            // stays empty, and no interstitial dialog opens.
            assertEquals(View.class, ads.getBanner(activity, "ADS_SIZE_SMALL", "raceinfo").getClass());
            ads.loadNativeAds(activity, holder, "ADS_SIZE_SMALL", "raceinfo");
            ads.loadInterstitial(activity);
            idle();
            assertEquals(0, holder.getChildCount());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

            boolean[] ready = {false};
            // initSDK reports readiness through the callback once the looper runs.
            ads.initSDK(activity, () -> ready[0] = true);
            idle();
            assertTrue(ready[0]);
            // After init, both sizes come from the network's banner class.
            assertEquals(network[1], ads.getBanner(activity, "ADS_SIZE_SMALL", "raceinfo").getClass());
            assertEquals(network[1], ads.getBanner(activity, "ADS_SIZE_MEDIUM", "message").getClass());
            ads.loadNativeAds(activity, holder, "ADS_SIZE_SMALL", "raceinfo");
            idle();
            assertTrue(holder.getChildAt(0) instanceof NativeAdView);

            // the race change's interstitial shows over the screen, unless it is to be skipped
            ads.skipNextInterstitialRequest();
            // The first load after the skip is dropped, and the second shows one dialog.
            ads.loadInterstitial(activity);
            idle();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            ads.loadInterstitial(activity);
            idle();
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void anUnknownNetworkSetsNothingUp() {
        AdsHelper ads = adsFor("OtherNetwork");
        boolean[] ready = {false};
        ads.initSDK(activity, () -> ready[0] = true);
        idle();
        // For an unknown network the callback never runs, and banners stay plain views.
        assertFalse(ready[0]);
        assertEquals(View.class, ads.getBanner(activity, "ADS_SIZE_SMALL", "raceinfo").getClass());
    }

    @Test
    public void bannerPoolsReuseADetachedViewOfTheSameKindAndTrimIdleOnes() throws Exception {
        for (String network : new String[] {"ADMOB", "TradPlusAD"}) {
            setUp();
            AdsHelper ads = adsFor(network);
            ads.initSDK(activity, null);
            idle();
            View banner = ads.getBanner(activity, "ADS_SIZE_SMALL", "raceinfo");
            View rectangle = ads.getBanner(activity, "ADS_SIZE_MEDIUM", "message");
            // Two sizes give two distinct views.
            assertNotSame(banner, rectangle);

            // left on a screen that is gone: taken off it and handed out again
            new FrameLayout(activity).addView(banner);
            // A banner whose parent is not in a list counts as free, so getBanner detaches it and
            // returns it for another page of the same size.
            assertSame(banner, ads.getBanner(activity, "ADS_SIZE_SMALL", "wpodd"));
            assertNull(banner.getParent());

            // in a row of a live list: it stays, and a new one is made
            MyRecyclerView list = new MyRecyclerView(activity, null);
            FrameLayout row = new FrameLayout(activity);
            list.addView(row);
            row.addView(banner);
            // A banner in a row of a MyRecyclerView counts as in use, so a second one is made.
            View second = ads.getBanner(activity, "ADS_SIZE_SMALL", "qodd");
            assertNotSame(banner, second);
            assertSame(row, banner.getParent());

            // Nothing is idle yet, so the trim keeps the rectangle and it is handed out again.
            ads.removeFreeBanner();
            assertSame(rectangle, ads.getBanner(activity, "ADS_SIZE_MEDIUM", "message"));
            // With every entry aged, the trim drops the free ones, so both sizes come back as new
            // views while the banner in the live row stays.
            ageBanners(network);
            ads.removeFreeBanner();
            assertNotSame(second, ads.getBanner(activity, "ADS_SIZE_SMALL", "tips"));
            assertNotSame(rectangle, ads.getBanner(activity, "ADS_SIZE_MEDIUM", "message"));
            assertSame(row, banner.getParent());
        }
    }

    @Test
    public void aRowBoundAgainKeepsOneNativeAd() throws Exception {
        for (String network : new String[] {"ADMOB", "TradPlusAD"}) {
            setUp();
            AdsHelper ads = adsFor(network);
            ads.initSDK(activity, null);
            idle();
            MyRecyclerView list = new MyRecyclerView(activity, null);
            FrameLayout row = new FrameLayout(activity);
            list.addView(row);
            RelativeLayout holder = new RelativeLayout(activity);
            row.addView(holder);
            // The first native ad fills the holder in the live row.
            ads.loadNativeAds(activity, holder, "ADS_SIZE_SMALL", "tips");
            idle();
            // an ad left on a screen that is gone is free again when the row is bound anew
            ads.loadNativeAds(activity, new RelativeLayout(activity), "ADS_SIZE_SMALL", "wpodd");
            idle();
            ads.loadNativeAds(activity, holder, "ADS_SIZE_SMALL", "tips");
            idle();
            // Binding the same holder again must not stack a second ad; the network name is the
            // assertion message.
            assertEquals(network, 1, holder.getChildCount());
        }
    }

    @Test
    public void removeAdsStaysUnpaidAndRefusesAPurchaseItCannotVerify() throws Exception {
        Context context = MyApplication.getAppContext();
        int[] changes = {0};
        // Counts REMOVE_ADS_CHANGED broadcasts, so the test sees each change the helper reports.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("com.hk43420.race668.REMOVE_ADS_CHANGED"));

        RemoveAdsHelper unpaid = RemoveAdsHelper.getInstance();
        idle();
        // With no purchases the flow grants nothing, and no change is broadcast.
        unpaid.launchPurchaseFlow(activity);
        idle();
        assertFalse(unpaid.isRemoveAds());
        assertEquals(0, changes[0]);

        // an earlier run stored the flag; the purchase now found does not verify (no key)
        Singletons.reset(RemoveAdsHelper.class);
        // The stored flag is read at creation, so the new helper starts as paid.
        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        RemoveAdsHelper helper = RemoveAdsHelper.getInstance();
        assertTrue(helper.isRemoveAds());
        String signature = "c2lnbmF0dXJl";
        // A remove_ads purchase whose signature will not verify.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\": \"GPA.0001\", \"productId\": \"remove_ads\", \"purchaseToken\": \"token1\"}", signature)));
        // its upload is cached as done, so no request leaves the test
        PrefStore.getInstance().putString("RemoveAdsHelperGPA.0001",
                "{\"expire\": \"" + AppUtils.getMillisAfterHours(1) + "\", \"data\": \"" + signature + "\"}");
        idle();
        // The check finds the unverifiable purchase and revokes it: the flag, the stored
        // preference and the analytics property all turn false, and exactly one change is
        // broadcast.
        helper.checkRemoveAdsStatus();
        idle();
        assertFalse(helper.isRemoveAds());
        // The default true means this only passes if false was actually stored.
        assertFalse(PrefStore.getInstance().getBoolean("isRemoveAds", true));
        // The analytics property is stored as the string "False".
        assertEquals("False", FirebaseAnalytics.getInstance(context).getUserPropertyForTest("isRemoveAds"));
        assertEquals(1, changes[0]);
    }
}
