/*
 * Checks the rules that settings entries rest on: at least one tab always stays shown, layout
 * values the screen doesn't offer fall back to the default and are dropped from the store, the
 * cache size summary switches from kilobytes to megabytes, the hidden entries follow the stored
 * purchase and test flags, and rating falls back to the web page. Each test seeds PrefStore before
 * the settings screen is built, because the screen reads the stored values as it builds. Opening,
 * finding and tapping entries use SettingsTest's static helpers; launching and waiting use
 * AppTestBase.
 */
package com.hk43420.race668;

import static com.hk43420.race668.SettingsTest.entry;
import static com.hk43420.race668.SettingsTest.openSettings;
import static com.hk43420.race668.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings entries rest on. */
public class SettingsRulesTest extends AppTestBase {

    /**
     * The seven tab switches. The first test relies only on index 0 being the entry it leaves on.
     */
    private static final String[] TABS = {"key_show_raceinfo", "key_show_wpodd", "key_show_qodd", "key_show_dblodd",
            "key_show_tips", "key_show_result", "key_show_dividend"};

    @Test
    public void theLastShownTabCannotBeTurnedOff() throws Exception {
        // Only key_show_raceinfo stays on, so it is the last shown tab.
        for (int i = 0; i < TABS.length; i++) {
            PrefStore.getInstance().putBoolean(TABS[i], i == 0);
        }
        ActivitySetting settings = openSettings();
        // Shows that the stored false values reached the switches when the screen was built.
        assertFalse(((TwoStatePreference) entry(settings, "key_show_tips")).isChecked());

        // Turning off the only checked tab would leave no tab. The screen refuses: the switch and
        // the stored value both stay true, and a toast explains why.
        tap(settings, "key_show_raceinfo");
        assertTrue(((TwoStatePreference) entry(settings, "key_show_raceinfo")).isChecked());
        assertTrue(PrefStore.getInstance().getBoolean("key_show_raceinfo", false));
        assertEquals("你必須選擇一種顯示數據", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownStoredLayoutFallsBackAndIsRemoved() throws Exception {
        // Neither value is among the screen's layout options.
        PrefStore.getInstance().putString("key_qodd_mode", "diagonal");
        PrefStore.getInstance().putString("key_dblodd_mode", "mode3");
        ActivitySetting settings = openSettings();
        // Both entries show the default option's label.
        assertEquals("傳統模式", entry(settings, "key_qodd_mode").getSummary());
        assertEquals("傳統模式", entry(settings, "key_dblodd_mode").getSummary());
        // The unknown values are removed from the store rather than rewritten to the default.
        assertFalse(PrefStore.getInstance().hasKey("key_qodd_mode"));
        assertFalse(PrefStore.getInstance().hasKey("key_dblodd_mode"));
    }

    @Test
    public void theCacheSizeShowsWholeKilobytesUpTo1024AndWholeMegabytesAbove() throws Exception {
        // The image loader's disk cache exists only once the start-up posts have run.
        acceptTerms();
        settle();
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // 1024 * 1024 = 1,048,576 bytes is exactly 1024 KB, the top of the kilobyte range, so the
        // summary reads "1024 KB" and not "1 MB".
        SettingsTest.write(new File(cache, "a"), 1024 * 1024);
        ActivitySetting settings = launch(ActivitySetting.class).get();
        // The size is filled in after the screen opens, so the summary is polled.
        await(() -> "1024 KB".contentEquals(entry(settings, "key_clear_cache").getSummary()));

        // Brings the cache to 3,500,000 bytes in all. 3,500,000 / 1,048,576 ≈ 3.34, shown as the
        // whole number "3 MB".
        SettingsTest.write(new File(cache, "b"), 3_500_000 - 1024 * 1024);
        // A fresh screen measures the cache again.
        ActivitySetting again = launch(ActivitySetting.class).get();
        await(() -> "3 MB".contentEquals(entry(again, "key_clear_cache").getSummary()));
    }

    @Test
    public void theHiddenEntriesFollowTheStoredPurchaseAndTestFlag() throws Exception {
        // With nothing stored, only the remove-ads entry is shown.
        assertHidden(true, false, false, false);

        // The test flag shows the mediation-test and clear-server-cache entries.
        PrefStore.getInstance().putBoolean("key_notification_test", true);
        assertHidden(true, false, true, true);

        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        // Clears RemoveAdsHelper's static instance so that code reading it next no longer sees the
        // one built before the purchase flag was stored.
        Singletons.reset(RemoveAdsHelper.class);
        assertHidden(false, true, true, true);
    }

    /**
     * An entry the screen lacks counts as hidden, the same as one built invisible.
     */
    private static boolean shown(Preference entry) {
        return entry != null && entry.isVisible();
    }

    /** Which of the remove-ads, consume, mediation-test and clear-server-cache entries the screen is built with. */
    private static void assertHidden(boolean removeAds, boolean consume, boolean mediationTest, boolean clearServerCache) {
        // Each call builds a new activity, so the screen reads the flags as they are stored now.
        ActivitySetting settings = Robolectric.buildActivity(ActivitySetting.class).create().start().get();
        assertEquals(removeAds, shown(entry(settings, "key_remove_ads")));
        assertEquals(consume, shown(entry(settings, "key_consume_ads")));
        assertEquals(mediationTest, shown(entry(settings, "key_mediation_Test")));
        assertEquals(clearServerCache, shown(entry(settings, "key_clear_server_cache")));
    }

    @Test
    public void rateOpensTheWebPageWithoutTheStoreApp() throws Exception {
        // No store app resolves here, unlike in SettingsTest, so the rate entry starts a view
        // intent for the web URL with no component set.
        ActivitySetting settings = openSettings();
        tap(settings, "key_rate");
        Intent started = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.hk43420.race668", started.getDataString());
        assertNull(started.getComponent());
    }
}
