/*
 * Checks the main screen's drawer, whose adapter groups are meetings and whose children are races.
 * A row click selects a race, updates the header and triggers that race's raceinfo and status
 * requests; opening the drawer fetches meetings again and drops withdrawn ones. Each test builds
 * on MainTest.openMain, which returns only once the header's status text is set.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the drawer lists meetings and races; choosing a race shows it; its buttons open the calendar and settings. */
public class DrawerTest extends AppTestBase {

    @Test
    public void choosingARaceShowsItAndReloadsThePages() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        ExpandableListView list = main.findViewById(R.id.drawer_list);
        // The stub lists two meetings, the first with four races.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));

        // group 0 is expanded: row 0 is the meeting, rows 1 and 2 its first two races
        list.performItemClick(null, 2, 0);
        assertEquals("20261216-2", main.getRaceId());
        assertEquals("第 2 場", MainTest.text(main, R.id.textViewTitle1));
        assertEquals("洋紫荊讓賽", MainTest.text(main, R.id.textViewTitle2));
        await(() -> asked("raceinfo.ashx?raceid=20261216-2&") && asked("status.ashx?raceid=20261216-2"));
    }

    @Test
    public void openingTheDrawerDropsAMeetingTheServerNoLongerLists() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        ExpandableListView list = main.findViewById(R.id.drawer_list);
        // Withdrawn before the drawer opens, so the fetch that opening triggers must drop the
        // second meeting while the selected race, in the first, stays.
        server.withdraw("meetings/20261220");
        main.openDrawer();
        awaitDrawn(main, () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("20261216-1", main.getRaceId());
    }

    @Test
    public void noMeetingsLeaveTheMainScreenWithoutARace() throws Exception {
        server.withdraw("meetings/20261216");
        server.withdraw("meetings/20261220");
        acceptTerms();
        ActivityMain main = launch(ActivityMain.class).get();
        await(() -> asked("events.ashx?"));
        // Waiting for the events request and then settling lets the empty answer be handled before
        // anything is checked.
        settle();
        // With no meetings the race id stays an empty string, not null, and no toast is shown for
        // it.
        assertEquals("", main.getRaceId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calendarAndSettingsButtonsOpenThoseScreens() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        click(main, R.id.btn_calendar);
        assertEquals(ActivityCalendar.class.getName(), startedName(awaitStarted()));
        click(main, R.id.btn_setting);
        assertEquals(ActivitySetting.class.getName(), startedName(awaitStarted()));
    }
}
