/*
 * Checks two rules of the detail screen. Whether closing it returns OK depends on how long it was
 * shown, and an OK result makes the main screen show one more dialog. Which page it opens depends
 * on its extras: colour first, then jockey, then trainer. returnTo replays by hand the
 * close-and-return steps that two separate controllers don't perform on their own: finish check,
 * pause, result delivery, opener restart, then the detail's stop and destroy.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.AppUtils;

import com.hk43420.race668.fragment.ColourDetailFragment;
import com.hk43420.race668.fragment.JockeyDetailFragment;
import com.hk43420.race668.fragment.TrainerDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The detail screen's rules: its result by the time it was shown, and which extra chooses its page. */
public class DetailRulesTest extends AppTestBase {

    /** The detail closes and the opener, stopped meanwhile, comes back with its result. */
    private static void returnTo(ActivityController<ActivityMain> main, ActivityController<ActivityDetail> detail, Intent opened) {
        // The back or up action must already have finished the screen.
        assertTrue(detail.get().isFinishing());
        detail.pause();
        // The result reaches the opener before it resumes, as in a real return.
        shadowOf(main.get()).receiveResult(opened, shadowOf(detail.get()).getResultCode(), null);
        main.restart().resume();
        detail.stop().destroy();
    }

    @Test
    public void backOrUpAfterMoreThanFiveSecondsReturnsOkAndTheOpenerShowsAnInterstitial() throws Exception {
        ActivityController<ActivityMain> main = MainTest.openMain();
        TextView row = DetailTest.raceCardRow(main.get());
        ClickableSpan horse = DetailTest.links(row)[0];
        // Dialogs already shown are counted first, so the test checks for exactly one more.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // shown 6 s ago: the saved "timestamp" comes back when the screen is made again
        horse.onClick(row);
        Intent opened = awaitStarted();
        main.pause().stop();
        Bundle saved = new Bundle();
        // A timestamp 6000 ms in the past, on the same GMT clock the app's utility gives, makes
        // the screen count as shown for six seconds, over the five-second threshold.
        saved.putLong("timestamp", AppUtils.getGmtTimeMillis() - 6000);
        // Built directly rather than through launch, because setup must take the saved bundle.
        // This controller is not in the after-hook's list and is ended by returnTo.
        ActivityController<ActivityDetail> detail = Robolectric.buildActivity(ActivityDetail.class, opened).setup(saved);
        // Both key down and key up are sent, as in a real back press.
        detail.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        returnTo(main, detail, opened);
        await(() -> ShadowDialog.getShownDialogs().size() == dialogs + 1);

        // up at once
        horse.onClick(row);
        opened = awaitStarted();
        main.pause().stop();
        detail = launch(ActivityDetail.class, opened);
        shadowOf(detail.get()).clickMenuItem(android.R.id.home);
        // Closing at once returns canceled, and the opener shows no further dialog: the count
        // stays at one more after answers settle.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail.get()).getResultCode());
        returnTo(main, detail, opened);
        settle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void colourThenJockeyThenTrainerChoosesThePageAndADashOrNoExtraCloses() throws Exception {
        // Each row holds the extras as key-value pairs, the expected fragment and the request it
        // must make. The first row has all three keys and colour wins; the second lacks colour, so
        // jockey wins.
        Object[][] pages = {
                {new String[]{"TRAINER", "T001", "JOCKEY", "J001", "COLOUR", "H002"}, ColourDetailFragment.class, "colour.ashx?id=H002&"},
                {new String[]{"TRAINER", "T001", "JOCKEY", "J002"}, JockeyDetailFragment.class, "jockey.ashx?id=J002&"},
                {new String[]{"TRAINER", "T002"}, TrainerDetailFragment.class, "trainer.ashx?id=T002&"},
        };
        for (Object[] page : pages) {
            ActivityDetail detail = launch(ActivityDetail.class, detailIntent((String[]) page[0])).get();
            await(() -> asked((String) page[2]));
            assertEquals(page[1], detail.getSupportFragmentManager().findFragmentById(R.id.detail_fragment).getClass());
        }

        // A dash for colour closes the screen even with a jockey given, as do horse-only extras
        // and no extras at all.
        String[][] closing = {{"COLOUR", "-", "JOCKEY", "J003"}, {"HORSE", "H001"}, {}};
        for (String[] extras : closing) {
            // Only create runs, so the finishing check sees what the screen decided while being
            // created.
            ActivityDetail detail = Robolectric.buildActivity(ActivityDetail.class, detailIntent(extras)).create().get();
            assertTrue(detail.isFinishing());
            Fragment none = detail.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
            assertNull(none);
        }
        settle();
        // The jockey given alongside the dash colour must never have been requested.
        assertFalse(asked("jockey.ashx?id=J003&"));
    }

    private static Intent detailIntent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class);
        // The extras alternate key and value, so callers must pass an even count.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }
}
