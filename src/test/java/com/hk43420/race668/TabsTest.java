/*
 * Drives the race pager on the main screen to each of the seven tabs and checks each one. For
 * every tab it waits until that tab's fragment has a view, its list holds more than one row and
 * the list shows the expected text. It then asks that fragment to load again and checks the rows,
 * and finally switches to a race id the server does not know. shown() flattens a view tree into
 * one searchable string, and pageOf finds the fragment that has a live view. checkTab runs the
 * whole sequence for a single tab. notYetRun checks the results and dividends pages for a race
 * that has not been run, before and after the screen is recreated with both hosts down.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.hk43420.race668.fragment.DividendFragment;
import com.hk43420.race668.fragment.DoubleOddFragment;
import com.hk43420.race668.fragment.QOddFragment;
import com.hk43420.race668.fragment.RaceInfoFragment;
import com.hk43420.race668.fragment.ResultFragment;
import com.hk43420.race668.fragment.TipsFragment;
import com.hk43420.race668.fragment.WinPlaceOddFragment;

import app.fragments.RaceFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stub.ApiServer;

/**
 * Job 5: each of the seven tabs loads its page for the race, keeps its rows when the server
 * answers that nothing changed, and shows the server's message in their place.
 */
public class TabsTest extends AppTestBase {

    /** All the text a view shows, its children's included. */
    static String shown(View view) {
        // Walks the tree depth first, adding a view's own text before its children's. The '|'
        // after each text keeps two neighbouring texts from running together into a false match. A
        // view with no text anywhere gives "".
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Only valid while the fragment has a view; pageOf guarantees that for the fragments it
     * returns.
     */
    private static RecyclerView rowsOf(RaceFragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The page of that class that has a view, or null. */
    private static RaceFragment pageOf(ActivityMain main, Class<?> page) {
        // Returns the first fragment of the class that has a view. The fragment manager can also
        // hold fragments of that class whose views are gone, and rowsOf could not use those.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return (RaceFragment) f;
            }
        }
        return null;
    }

    /** rowText: a text the page's first rows show ("" for the pages that draw their own tables). */
    private void checkTab(int index, Class<? extends RaceFragment> page, String api, String rowText) throws Exception {
        // Each tab test opens its own main screen, so the tabs share no fragments or rows.
        ActivityMain main = MainTest.openMain().get();
        ((ViewPager2) main.findViewById(R.id.viewpagerRaces)).setCurrentItem(index, false);
        // The fragment is found inside the await lambda, which can only capture effectively final
        // locals, so it is kept in a holder.
        AtomicReference<RaceFragment> fragment = new AtomicReference<>();
        await(() -> {
            fragment.set(pageOf(main, page));
            // More than one row separates loaded rows from the not-found state, which the end of
            // this method expects as exactly one row. With rowText "", contains() is always true,
            // so for those pages only the row count is checked.
            return fragment.get() != null && rowsOf(fragment.get()).getAdapter().getItemCount() > 1
                    && shown(fragment.get().getView()).contains(rowText);
        });
        RecyclerView rows = rowsOf(fragment.get());
        int count = rows.getAdapter().getItemCount();

        // Counts only requests for this race that carry the timestamp parameter. The count is
        // taken before the reload, so the wait below sees the reload's own request.
        long unchanged = askedCount(api + "?raceid=20261216-1&timestamp=");
        fragment.get().loadData();
        await(() -> askedCount(api + "?raceid=20261216-1&timestamp=") > unchanged);
        // The await only proves the request went out; settle() runs before the rows are compared,
        // so the answer has had its turn.
        settle();
        assertEquals(count, rows.getAdapter().getItemCount());
        assertTrue(shown(rows).contains(rowText));

        // Switches the main screen to a race id the server does not know. The fragment held in the
        // holder is expected to show the message, so the same page object serves the new race.
        main.selectRace("第 9 場", "", "", "", "nosuchrace");
        await(() -> shown(fragment.get().getView()).contains("找不到此賽事"));
        // rows is the RecyclerView found before the switch, so its list is replaced by a single
        // message row rather than the view itself being replaced.
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void raceCard() throws Exception {
        checkTab(0, RaceInfoFragment.class, "raceinfo.ashx", "近績 14/7/1/9/13/13");
    }

    @Test
    public void winPlaceOdds() throws Exception {
        checkTab(1, WinPlaceOddFragment.class, "wpodd.ashx", "星輝凱旋");
    }

    @Test
    public void quinellaOdds() throws Exception {
        checkTab(2, QOddFragment.class, "qodd.ashx", "");
    }

    @Test
    public void doubleOdds() throws Exception {
        checkTab(3, DoubleOddFragment.class, "dblodd.ashx", "");
    }

    @Test
    public void tips() throws Exception {
        checkTab(4, TipsFragment.class, "tips.ashx", "老馬識途");
    }

    @Test
    public void results() throws Exception {
        checkTab(5, ResultFragment.class, "result.ashx", "銀河精英");
    }

    @Test
    public void dividends() throws Exception {
        checkTab(6, DividendFragment.class, "dividend.ashx", "獨贏");
    }

    /**
     * A race not yet run: its results and dividends pages show the server's word, not rows, and
     * a recreated screen keeps it even while the server can't be reached.
     */
    @Test
    public void notYetRun() throws Exception {
        ActivityController<ActivityMain> controller = MainTest.openMain();
        controller.get().selectRace("第 1 場", "", "", "", "20261220-1");
        // Each entry is {tab index, page class, expected text}; the loop unpacks it with casts.
        Object[][] pages = {{5, ResultFragment.class, "賽果尚未公佈"}, {6, DividendFragment.class, "派彩尚未公佈"}};
        for (Object[] page : pages) {
            ((ViewPager2) controller.get().findViewById(R.id.viewpagerRaces)).setCurrentItem((Integer) page[0], false);
            await(() -> {
                RaceFragment fragment = pageOf(controller.get(), (Class<?>) page[1]);
                return fragment != null && shown(fragment.getView()).contains((String) page[2]);
            });
        }
        // Both hosts are down, so the recreated screen gets no answer from the server.
        server.setDown(ApiServer.HOST1, true);
        server.setDown(ApiServer.HOST2, true);
        // recreate() builds a new activity instance. The wait therefore calls controller.get() on
        // every check instead of reusing the old activity.
        controller.recreate();
        await(() -> {
            RaceFragment fragment = pageOf(controller.get(), DividendFragment.class);
            return fragment != null && shown(fragment.getView()).contains("派彩尚未公佈");
        });
    }
}
