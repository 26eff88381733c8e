/*
 * Checks the settings entries that appear only when the "key_notification_test" flag is set.
 * testMode() sets that flag before the settings screen is launched, and the entries are listed by
 * key. Clearing the server cache must show a progress dialog until the server's message appears.
 * The consume entry needs "isRemoveAds" as well, and the mediation debugger must reach the log of
 * the configured ad network.
 */
package com.hk43420.race668;

import static com.hk43420.race668.RemoveAdsJobTest.listed;
import static com.hk43420.race668.RemoveAdsJobTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.ads.PrefStore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 9's test mode: the settings entries that the flag set by the hidden about prompt brings
 * (here set directly): consume the purchase, the mediation debugger, clear the server's cache.
 */
public class TestModeTest extends AppTestBase {

    static void testMode() {
        // The flag must be stored before ActivitySetting is launched; every test here calls this
        // first.
        PrefStore.getInstance().putBoolean("key_notification_test", true);
    }

    @Test
    public void clearServerCacheShowsProgressThenTheServersMessage() throws Exception {
        testMode();
        ActivitySetting settings = launch(ActivitySetting.class).get();
        tap(settings, "key_clear_server_cache");
        // The progress dialog is the latest dialog shown right after the tap.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The reply text is searched in the screen's coordinator layout; by the time it appears,
        // the progress dialog must be closed.
        await(() -> TabsTest.shown(settings.findViewById(R.id.coordinatorLayout)).contains("伺服器緩存已清除"));
        assertFalse(progress.isShowing());
        assertTrue(asked("ClearCache.ashx"));
    }

    @Test
    public void theEntriesShowOnlyInTestModeAndConsumeOnlyWithAdsRemoved() throws Exception {
        ActivitySetting plain = launch(ActivitySetting.class).get();
        // The key is the assertion message, so a failure names the entry that was wrongly listed.
        for (String key : new String[] {"key_consume_ads", "key_mediation_Test", "key_clear_server_cache"}) {
            assertFalse(key, listed(plain, key));
        }
        testMode();
        ActivitySetting test = launch(ActivitySetting.class).get();
        // Test mode alone does not list the consume entry; it also needs isRemoveAds.
        assertFalse(listed(test, "key_consume_ads"));
        assertTrue(listed(test, "key_mediation_Test"));
        assertTrue(listed(test, "key_clear_server_cache"));
    }

    @Test
    public void consumeFindsNoPurchaseItCanVerifyAndTheCheckThatRevokesTheFlagRebuildsTheEntries() throws Exception {
        testMode();
        // The remove-ads flag plus stored purchase lists make the consume entry show and hide the
        // remove-ads entry.
        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        RemoveAdsJobTest.storeLists("GPA.0004", "c2lnbmF0dXJl");
        ActivityController<ActivitySetting> controller = launch(ActivitySetting.class);
        ActivitySetting settings = controller.get();
        assertTrue(listed(settings, "key_consume_ads"));
        assertFalse(listed(settings, "key_remove_ads"));

        tap(settings, "key_consume_ads");
        settle();
        // Pausing and resuming gives the screen a fresh resume. Afterwards the purchase is
        // uploaded, the flag is revoked, and the entries are rebuilt: remove-ads is back and
        // consume is gone.
        controller.pause().resume();
        // still listed by the store, so uploaded: nothing was consumed
        await(() -> server.purchases().size() == 1);
        await(() -> listed(settings, "key_remove_ads"));
        assertFalse(listed(settings, "key_consume_ads"));
    }

    @Test
    public void theMediationDebuggerGoesToTheNetworksTool() throws Exception {
        Object[][] networks = {{"ADMOB", "AdMobInitializer", "openAdInspector: "}, {"TradPlusAD", "TradPlus", "test tools"}};
        for (Object[] network : networks) {
            // Each network starts a new round, and the log is cleared so a match left from the
            // previous network cannot satisfy the wait.
            nextRound();
            ShadowLog.clear();
            // Selects the ad network by the name given in the table's first column.
            server.setAds((String) network[0], "", "");
            testMode();
            AdsJobTest.startedMain();
            ActivitySetting settings = launch(ActivitySetting.class).get();
            tap(settings, "key_mediation_Test");
            // Each network's tool is recognised by its log tag and the start of a message, taken
            // from the table's second and third columns.
            await(() -> ShadowLog.getLogsForTag((String) network[1]).stream().anyMatch(l -> l.msg.startsWith((String) network[2])));
        }
    }
}
