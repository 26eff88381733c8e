/*
 * Covers the rules the main screen's pages share: each page url carries the selected race id, and
 * its timestamp once an answer has come. Pages rebuild from saved state when the activity is
 * recreated with both servers down, and the tab list follows the show data switches, with a
 * notification's startTab falling to the next shown tab. raceCardRows reads the race card page's
 * adapter size and is reused by other tests as a sign that its data has loaded.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ads.PrefStore;

import com.google.android.material.tabs.TabLayout;
import com.hk43420.race668.fragment.RaceInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules the main screen's pages rest on: their RACEID and TIMESTAMP urls, their saved state, and which tabs show. */
public class MainRulesTest extends AppTestBase {

    @Test
    public void raceIdAndTimestampFillThePageUrls() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        await(() -> asked("wpodd.ashx?raceid=20261216-1&"));
        // No request may go out with an empty race id, as it would if pages loaded before a race
        // was chosen.
        assertEquals(0, askedCount("wpodd.ashx?raceid=&"));

        // The screen's timer ticks every 8 s, loading every page on every second tick: ticks here,
        // until the WP odds are asked again with the stamp of their last answer.
        await(() -> {
            // Ticks inside the wait because only every second tick reloads pages; the expected
            // stamp is the one the stub's first WP odds answer carried.
            new DataTimerTask(main).run();
            return asked("wpodd.ashx?raceid=20261216-1&timestamp=20261216201800");
        });

        // Choosing another race starts its pages afresh: the first wpodd request for race 2 ends
        // right after the id, with no stamp carried over.
        main.selectRace("第 2 場", "", "", "", "20261216-2");
        await(() -> asked("wpodd.ashx?raceid=20261216-2&"));
        assertEquals("/wpodd.ashx?raceid=20261216-2&", server.log().stream()
                .filter(r -> r.target().startsWith("/wpodd.ashx?raceid=20261216-2")).findFirst().get().target());
    }

    /** How many rows the race card page shows (0 before it has a view). */
    static int raceCardRows(ActivityMain main) {
        // Scans the fragments the manager holds; the race card page may be absent or may not yet
        // have a view, hence the 0 fallback.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof RaceInfoFragment && page.getView() != null) {
                return ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
            }
        }
        return 0;
    }

    @Test
    public void pagesComeBackFromTheirSavedStateWithoutTheServer() throws Exception {
        ActivityController<ActivityMain> controller = MainTest.openMain();
        await(() -> raceCardRows(controller.get()) > 2);
        // Both hosts down means any rows the recreated screen shows must come from its saved
        // state.
        server.setDown(stub.ApiServer.HOST1, true);
        server.setDown(stub.ApiServer.HOST2, true);

        // recreate destroys the activity and builds it again from its saved instance state.
        controller.recreate();
        settle();
        assertTrue(raceCardRows(controller.get()) > 2);
        assertEquals("20261216-1", controller.get().getRaceId());
        assertEquals("第 1 場", MainTest.text(controller.get(), R.id.textViewTitle1));
    }

    @Test
    public void tabsFollowTheShowDataSettingsAndAHiddenTabFallsToTheNextShown() throws Exception {
        acceptTerms();
        // Hiding WP odds and tips leaves the five tabs listed below.
        PrefStore.getInstance().putBoolean("key_show_wpodd", false);
        PrefStore.getInstance().putBoolean("key_show_tips", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("google.message_id", "m1").putExtra("startTab", "WPODD");
        ActivityMain main = launch(ActivityMain.class, intent).get();

        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"排位表", "Q賠率", "孖寶", "賽果", "派彩"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // WPODD is hidden, so the screen falls to the next shown tab, Q odds at index 1.
        assertEquals(1, ((ViewPager2) main.findViewById(R.id.viewpagerRaces)).getCurrentItem());

        intent.putExtra("google.message_id", "m2").putExtra("startTab", "tips");
        // tips is hidden too; the next shown after it is results, at index 3.
        assertEquals(3, ((ViewPager2) launch(ActivityMain.class, intent).get().findViewById(R.id.viewpagerRaces)).getCurrentItem());
        intent.putExtra("google.message_id", "m3").putExtra("startTab", "nosuchtab");
        // An unknown tab name leaves the first tab.
        assertEquals(0, ((ViewPager2) launch(ActivityMain.class, intent).get().findViewById(R.id.viewpagerRaces)).getCurrentItem());
    }
}
