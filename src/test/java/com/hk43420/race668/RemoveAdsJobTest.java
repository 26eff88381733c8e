/*
 * Tests the remove-ads flow across the settings and main screens. settingsOf, listed and tap reach
 * the settings preferences, storeLists sets the purchases the billing client returns, and
 * countChanges counts REMOVE_ADS_CHANGED broadcasts. Each resume checks the store's purchases and
 * uploads them, at most again after an hour or with a new signature, and a change of the stored
 * flag makes the main screen rebuild with or without ads.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppUtils;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 9: the remove-ads purchase from settings, the status check on each resume with its upload of
 * the purchases found, and the screens' answer to a change.
 */
public class RemoveAdsJobTest extends AppTestBase {

    static ActivitySetting.SettingsFragment settingsOf(ActivitySetting activity) {
        return (ActivitySetting.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static boolean listed(ActivitySetting activity, String key) {
        Preference preference = settingsOf(activity).findPreference(key);
        // Counts as listed only when present and visible, so a hidden entry fails the check.
        return preference != null && preference.isVisible();
    }

    static void tap(ActivitySetting activity, String key) {
        settingsOf(activity).findPreference(key).performClick();
    }

    /** A purchase of the remove-ads product, as the store would list it; its signature can't verify (no key). */
    static void storeLists(String orderId, String signature) throws Exception {
        // The purchase token is derived from the order id, giving each order its own token.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\": \"" + orderId + "\", \"productId\": \"remove_ads\", \"purchaseToken\": \"t-" + orderId + "\"}", signature)));
    }

    /** How many purchase changes have been broadcast since. */
    private static int[] countChanges() {
        // A one-element array lets the receiver change the count while the caller keeps the
        // reference and reads it later.
        int[] changes = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("com.hk43420.race668.REMOVE_ADS_CHANGED"));
        return changes;
    }

    @Test
    public void theEntryStartsThePurchaseAndEachResumeUploadsThePurchasesFound() throws Exception {
        TestModeTest.testMode(); // which turns the app's log on
        ActivityController<ActivitySetting> controller = launch(ActivitySetting.class);
        ActivitySetting settings = controller.get();
        assertTrue(listed(settings, "key_remove_ads"));
        tap(settings, "key_remove_ads");
        settle();
        // the store's purchase screen opened, and the user left it
        List<String> log = ShadowLog.getLogsForTag("RemoveAdsHelper").stream().map(l -> l.msg).collect(Collectors.toList());
        // The store's purchase screen was opened and left, as the billing client reports it.
        assertTrue(log.contains("BillingClient launchBillingFlow OK"));
        assertTrue(log.contains("onPurchasesUpdated: User canceled the purchase"));
        assertFalse(RemoveAdsHelper.getInstance().isRemoveAds());
        assertTrue(listed(settings, "key_remove_ads"));

        storeLists("GPA.0001", "c2lnbmF0dXJl");
        // Pausing then resuming runs the purchase check, which finds the listed purchase.
        controller.pause().resume();
        await(() -> server.purchases().size() == 1);
        Map<String, String> upload = server.purchases().get(0);
        assertEquals("GPA.0001", upload.get("orderID"));
        assertEquals("c2lnbmF0dXJl", upload.get("signature"));
        // The upload carries the order id, the signature as given and state 1.
        assertEquals("1", upload.get("state"));
        // The signature cannot verify, so the purchase is uploaded but ads are not removed.
        assertFalse(RemoveAdsHelper.getInstance().isRemoveAds());
    }

    @Test
    public void aStoredFlagGivesNoAdRowsUntilACheckFindsNoValidPurchaseThenMainRebuildsOnce() throws Exception {
        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        storeLists("GPA.0002", "c2lnbmF0dXJl");
        int[] changes = countChanges();
        ActivityController<ActivityMain> controller = MainTest.openMain();
        RecyclerView rows = controller.get().findViewById(R.id.recyclerView);
        // With more than three rows an ad row would already be placed if ads showed.
        await(() -> rows.getAdapter().getItemCount() > 3);
        assertEquals(0, AdsJobTest.adViews(controller.get().getWindow().getDecorView()).size());

        ActivityMain main = controller.get();
        controller.pause().resume();
        // The check finds no valid purchase, clears the flag and broadcasts once, and the main
        // screen is rebuilt as a new instance.
        await(() -> controller.get() != main);
        assertEquals(1, changes[0]);
        assertFalse(PrefStore.getInstance().getBoolean("isRemoveAds", true));
        // The analytics user property is set to the string False.
        assertEquals("False", FirebaseAnalytics.getInstance(main).getUserPropertyForTest("isRemoveAds"));
        RecyclerView rebuilt = controller.get().findViewById(R.id.recyclerView);
        await(() -> AdsJobTest.adViews(rebuilt).size() == 1);

        controller.pause().resume();
        settle();
        assertEquals(1, changes[0]);
        // The flag is already false, so no second broadcast comes, and the purchase, uploaded
        // within the hour, is not sent again.
        assertEquals(1, server.purchases().size());
    }

    @Test
    public void aRemovalTakesEveryAdOffMainAndRebuildsIt() throws Exception {
        ActivityController<ActivityMain> controller = MainTest.openMain();
        ActivityMain main = controller.get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        await(() -> AdsJobTest.adViews(rows).size() == 1);
        View ad = AdsJobTest.adViews(rows).get(0);

        // behind the purchase check: the flag it stores, read afresh, and its broadcast (what
        // the rebuilt screen shows then rests on the next check, which no purchase here passes)
        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        Singletons.reset(RemoveAdsHelper.class);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.hk43420.race668.REMOVE_ADS_CHANGED"));
        await(main::isDestroyed);
        // The old ad view is detached and emptied, so the destroyed screen keeps no ad.
        assertNull(ad.getParent());
        assertEquals(0, ((ViewGroup) ad).getChildCount());
    }

    @Test
    public void aPurchaseIsUploadedAgainOnlyAfterAnHourOrWithANewSignature() throws Exception {
        storeLists("GPA.0003", "c2lnMQ==");
        ActivityController<ActivitySetting> controller = launch(ActivitySetting.class);
        controller.pause().resume();
        await(() -> server.purchases().size() == 1);
        settle();
        controller.pause().resume();
        settle();
        // The same signature within the hour gives no second upload.
        assertEquals(1, server.purchases().size());

        storeLists("GPA.0003", "c2lnMg==");
        controller.pause().resume();
        // A new signature for the same order is uploaded at once.
        await(() -> server.purchases().size() == 2);
        settle();
        // The record kept under RemoveAdsHelper plus the order id is rewritten with an expiry one
        // minute in the past, so the next resume treats it as stale and uploads again.
        PrefStore.getInstance().putString("RemoveAdsHelperGPA.0003",
                "{\"expire\": \"" + AppUtils.getMillisAfterMinutes(-1) + "\", \"data\": \"c2lnMg==\"}");
        controller.pause().resume();
        await(() -> server.purchases().size() == 3);
    }
}
