/*
 * Exercises the main screen's header, fold, timer and keys against the stub server. openMain
 * accepts the terms, launches the screen and waits until the header's status text is set, and text
 * reads a TextView by id; both are shared with the other screen tests. The fold test needs two
 * launches in order, since the second reads the fold state the first stored.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import app.ads.FontSizeManager;
import app.ads.PrefStore;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 3: the drawer's events pick the first race; the header shows its titles and live status;
 * the header folds, and the fold is kept; the timer reloads the pages; back and menu keys.
 */
public class MainTest extends AppTestBase {

    static ActivityController<ActivityMain> openMain() throws InterruptedException {
        acceptTerms();
        ActivityController<ActivityMain> main = launch(ActivityMain.class);
        // Callers get the screen only once the status text is in, so they can read the header
        // straight away.
        await(() -> text(main.get(), R.id.textViewStatus).length() > 0);
        return main;
    }

    static String text(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRaceTitlesAndStatus() throws Exception {
        ActivityMain main = openMain().get();
        assertEquals("20261216-1", main.getRaceId());
        assertEquals("第 1 場", text(main, R.id.textViewTitle1));
        assertEquals("紫荊花讓賽", text(main, R.id.textViewTitle2));
        assertEquals("2026-12-16 19:15", text(main, R.id.textViewTitle3));
        assertEquals("1200米 草地 第五班", text(main, R.id.textViewTitle4));
        assertEquals("已有賽果", text(main, R.id.textViewStatus));
        // The status colour is compared exactly, so any change to the colour this status maps to
        // fails here.
        assertEquals(Color.parseColor("#90CAF9"), ((TextView) main.findViewById(R.id.textViewStatus)).getCurrentTextColor());
        assertTrue(asked("events.ashx?"));
    }

    @Test
    public void headerFoldsAndTheFoldIsKept() throws Exception {
        ActivityController<ActivityMain> controller = openMain();
        click(controller.get(), R.id.imageViewExpand);
        // The default true makes a missing key fail as well as a stored true.
        assertFalse(PrefStore.getInstance().getBoolean("RaceInfo_Expanded", true));

        ActivityMain again = launch(ActivityMain.class).get();
        // The second launch reads the stored fold, so the header starts at one text line's height.
        assertEquals(FontSizeManager.getTextLineHeight(again), again.findViewById(R.id.relativeLayoutRaceInfo).getLayoutParams().height);
        click(again, R.id.imageViewExpand);
        assertTrue(PrefStore.getInstance().getBoolean("RaceInfo_Expanded", false));
        // Unfolding may take several frames, so it waits until the height is above one line.
        awaitDrawn(again, () -> again.findViewById(R.id.relativeLayoutRaceInfo).getLayoutParams().height > FontSizeManager.getTextLineHeight(again));
    }

    @Test
    public void aTimerTickReloadsStatusAndPages() throws Exception {
        ActivityMain main = openMain().get();
        // the race card's first answer is in, so its stamp goes with the next request
        await(() -> MainRulesTest.raceCardRows(main) > 2);
        long status = askedCount("status.ashx?raceid=20261216-1");
        long pages = askedCount("raceinfo.ashx?raceid=20261216-1&timestamp=");
        new DataTimerTask(main).run();
        // Both counts must rise past those taken before the tick, so one tick reloads the status
        // and sends the race card's stamp.
        await(() -> askedCount("status.ashx?raceid=20261216-1") > status && askedCount("raceinfo.ashx?raceid=20261216-1&timestamp=") > pages);
    }

    @Test
    public void menuTogglesTheDrawerAndBackClosesItOrLeaves() throws Exception {
        ActivityMain main = openMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Menu opens the drawer and the first back closes it; each waits for frames because the
        // drawer slides.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        awaitDrawn(main, () -> drawer.isDrawerOpen(GravityCompat.START));
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        awaitDrawn(main, () -> !drawer.isDrawerOpen(GravityCompat.START));
        // A back with the drawer closed is still reported handled and does not finish the
        // activity.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
    }
}
