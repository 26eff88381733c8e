/*
 * Runs the whole app under Robolectric against the stub server and checks its ads end to end. It
 * covers which ad view fills the list's ad row and the message row for each network, when race
 * changes and returning details show interstitials, that an unknown network leaves the splash up,
 * and how banners are released or trimmed. Helpers find ad views by walking the view tree and
 * reach private fields by reflection to fake elapsed time.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppUtils;
import app.ads.BannerAdmobHelper;
import app.widget.NativeAdView;

import com.google.android.gms.ads.AdView;
import com.tradplus.ads.open.banner.TPBanner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: the ads of the network that the server's setting names: a banner or native row in the
 * lists, a rectangle in a message row, interstitials on a race change and on a detail's return,
 * and the rules these rest on.
 */
public class AdsJobTest extends AppTestBase {

    /** The ad views a screen shows, in order. */
    static List<View> adViews(View view) {
        // Walks depth first, so ads come in layout order; it stops at an ad view without looking
        // inside, so an ad's own children are never counted.
        List<View> found = new ArrayList<>();
        if (view instanceof AdView || view instanceof TPBanner || view instanceof NativeAdView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(adViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The main screen the splash starts, once the ad network is set up. */
    static Intent startedMain() throws Exception {
        acceptTerms();
        launch(ActivitySplash.class);
        return awaitStarted();
    }

    /**
     * Reads a private field from the given declaring class, which may differ from the owner's
     * runtime class.
     */
    static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * setAccessible lets the tests overwrite private fields such as lastRaceChangeTime, timestamp
     * and lastUsed.
     */
    static void setField(Object owner, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** As if the last race change (or the screen's start) was long ago. */
    static void longAfterLastRaceChange(ActivityMain main) throws ReflectiveOperationException {
        // Zero puts the last change at the clock's origin, so any minimum gap between
        // interstitials has already passed.
        setField(main, ActivityMain.class, "lastRaceChangeTime", 0L);
    }

    static int interstitials() {
        // Interstitials show as dialogs here, so the count of dialogs shown so far counts them; it
        // only grows within a test.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void eachNetworkFillsTheListsAdRowAndTheMessageRow() throws Exception {
        // Each entry holds the network, native banner id, native rectangle id and expected ad
        // class: ADMOB with empty ids yields AdView, while TradPlusAD with both ids yields
        // NativeAdView.
        Object[][] networks = {{"ADMOB", "", "", AdView.class}, {"TradPlusAD", "nb", "nr", NativeAdView.class}};
        for (Object[] network : networks) {
            nextRound();
            server.setAds((String) network[0], (String) network[1], (String) network[2]);
            ActivityMain main = launch(ActivityMain.class, startedMain()).get();
            RecyclerView rows = main.findViewById(R.id.recyclerView);
            await(() -> adViews(rows).size() == 1);
            View ad = adViews(rows).get(0);
            assertEquals(network[3], ad.getClass());
            // A list banner is shorter than 250 dp, and the message row's rectangle below is at
            // least that tall.
            assertTrue(ad.getHeight() < AppUtils.dpToPx(250));
            View row = rows.findContainingItemView(ad);
            // The ad row sits at adapter position 2 of the list.
            assertEquals(2, rows.getChildAdapterPosition(row));

            // An unknown race id makes the server answer with a message, and its row carries a
            // rectangle in place of the banner.
            main.selectRace("第 9 場", "", "", "", "nosuchrace");
            // Waits for both the message text and exactly one ad, so the old banner is no longer
            // in the list.
            await(() -> TabsTest.shown(rows).contains("找不到此賽事") && adViews(rows).size() == 1);
            View rectangle = adViews(rows).get(0);
            assertEquals(network[3], rectangle.getClass());
            assertTrue(rectangle.getHeight() >= AppUtils.dpToPx(250));
        }
    }

    @Test
    public void anInterstitialOnARaceChangeUnlessSkippedOrTooSoonAndOnADetailReturningOk() throws Exception {
        server.setAds("TradPlusAD", "", "");
        startedMain();
        // a notification's race that the drawer no longer lists: it falls back to the first race
        // and marks the next request to be skipped
        Intent notified = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("google.message_id", "m1").putExtra("startRaceId", "20251201-1");
        ActivityController<ActivityMain> controller = launch(ActivityMain.class, notified);
        ActivityMain main = controller.get();
        // Main has fallen back to the first listed race.
        await(() -> main.getRaceId().equals("20261216-1"));

        // Even with an old time, this first change shows nothing, because the fallback set the
        // skip.
        longAfterLastRaceChange(main);
        main.selectRace("第 2 場", "", "", "", "20261216-2");
        settle();
        assertEquals(0, interstitials());
        // The next change, again long after the last one, shows one interstitial.
        longAfterLastRaceChange(main);
        main.selectRace("第 3 場", "", "", "", "20261216-3");
        await(() -> interstitials() == 1);
        // This change follows at once without aging the time, so it is too soon, and the count
        // stays 1.
        main.selectRace("第 1 場", "", "", "", "20261216-1");
        settle();
        assertEquals(1, interstitials());

        // a detail closed after more than 5 s returns OK: the interstitial shows once main is back
        for (boolean old : new boolean[] {false, true}) {
            // openDetail starts ActivityDetail for a result. The test plays the handoff by hand:
            // pause main, launch the detail, press back, deliver the result, then resume main.
            main.openDetail("JOCKEY", "J001");
            Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
            controller.pause();
            ActivityController<ActivityDetail> detail = launch(ActivityDetail.class, opened);
            if (old) {
                // On the second pass the detail's timestamp is zeroed, so it counts as open for
                // more than 5 s; the first pass closes it at once.
                setField(detail.get(), ActivityDetail.class, "timestamp", 0L);
            }
            // Back arrives as a key-up, and the detail finishes with its result code set.
            detail.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(detail.get().isFinishing());
            detail.pause();
            // Robolectric does not pass results between activities by itself, so the detail's
            // result code is handed to main before main resumes.
            shadowOf(main).receiveResult(opened, shadowOf(detail.get()).getResultCode(), null);
            controller.resume();
            detail.stop().destroy();
            settle();
            // The quick close adds nothing, while the old one adds a second interstitial.
            assertEquals(old ? 2 : 1, interstitials());
        }
    }

    @Test
    public void anUnknownNetworkKeepsTheSplash() throws Exception {
        server.setAds("OtherNetwork", "", "");
        acceptTerms();
        ActivitySplash splash = launch(ActivitySplash.class).get();
        // Waits until the splash has asked for the server list, then runs five settle rounds to
        // give it time to move on if it were going to.
        await(() -> asked("server.ashx"));
        for (int i = 0; i < 5; i++) {
            settle();
        }
        // The splash is still up, since it never finished.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void withOneNativeIdRowsGetNativeAdsAndMessagesBannerRectanglesAndMainsEndTakesBoth() throws Exception {
        // Only the native banner id is set. List rows get a native ad, while the message row,
        // having no native rectangle id, gets an AdView rectangle.
        server.setAds("ADMOB", "nb", "");
        ActivityController<ActivityMain> controller = launch(ActivityMain.class, startedMain());
        RecyclerView rows = controller.get().findViewById(R.id.recyclerView);
        await(() -> adViews(rows).size() == 1);
        View nativeAd = adViews(rows).get(0);
        assertEquals(NativeAdView.class, nativeAd.getClass());
        controller.get().selectRace("第 9 場", "", "", "", "nosuchrace");
        await(() -> TabsTest.shown(rows).contains("找不到此賽事") && adViews(rows).size() == 1);
        View rectangle = adViews(rows).get(0);
        assertEquals(AdView.class, rectangle.getClass());

        // Destroying main must release both ads, leaving them detached from their parents and
        // emptied.
        controller.pause().stop().destroy();
        for (View ad : new View[] {nativeAd, rectangle}) {
            assertNull(ad.getParent());
            assertEquals(0, ((ViewGroup) ad).getChildCount());
        }
    }

    @Test
    public void aRaceChangeTrimsBannersIdleForFiveMinutes() throws Exception {
        ActivityMain main = launch(ActivityMain.class, startedMain()).get();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        await(() -> adViews(rows).size() == 1);
        View banner = adViews(rows).get(0);
        // the message row's rectangle takes the banner's place and leaves it idle
        main.selectRace("第 9 場", "", "", "", "nosuchrace");
        await(() -> TabsTest.shown(rows).contains("找不到此賽事") && adViews(rows).size() == 1);
        // Marks every pooled AdMob banner as last used long ago, as five idle minutes would.
        for (Object entry : (List<?>) field(BannerAdmobHelper.getInstance(), BannerAdmobHelper.class, "banners")) {
            setField(entry, entry.getClass(), "lastUsed", 0L);
        }

        // A race change trims idle banners at once, so the old banner is emptied before the new
        // list binds.
        main.selectRace("第 2 場", "", "", "", "20261216-2");
        assertEquals(0, ((ViewGroup) banner).getChildCount());
        // The new list then gets a different banner.
        await(() -> adViews(rows).size() == 1 && adViews(rows).get(0) != banner);
    }
}
