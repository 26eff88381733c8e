/*
 * Drives the calendar screen end to end against the stub. The first test opens it from the main
 * screen's drawer, checks the start page and title, pages to both ends checking the arrows, and
 * reads the legend built from the stub's infos. The other tests cover failures. With both API
 * hosts down, no server-list request may follow once the screen is destroyed. A message answered
 * for the calendar request must appear as a toast, with an empty pager. title is shared with
 * CalendarRulesTest, which waits on it.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.fragments.CalendarFragment;

import com.hk43420.race668.views.MyCalendarMonthView;

import java.time.Duration;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/**
 * Job 7: the drawer's calendar button opens the race months, one a page, starting on this month;
 * the title and arrows follow the page; the legend comes from the stub.
 */
public class CalendarTest extends AppTestBase {

    static String title(ActivityCalendar calendar) {
        return ((TextView) calendar.findViewById(R.id.titleText)).getText().toString();
    }

    /** Whether the arrow shows this picture (the grey one at either end, else the white one). */
    private static boolean shows(ImageButton arrow, int drawable) {
        // Compares pixels because the arrow's drawable and a freshly loaded one are different
        // objects. Both must be bitmap drawables, or the cast fails.
        return ((BitmapDrawable) arrow.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) ContextCompat.getDrawable(arrow.getContext(), drawable)).getBitmap());
    }

    @Test
    public void theDrawerOpensTheMonthsOnThisMonthWithArrowsAndLegend() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        click(main, R.id.btn_calendar);
        // Robolectric records the start but does not create the activity, so the started intent is
        // launched by hand.
        ActivityCalendar calendar = launch(ActivityCalendar.class, awaitStarted()).get();
        ViewPager2 pager = calendar.findViewById(R.id.viewPager);
        await(() -> !title(calendar).isEmpty());
        // Checked after the title appears, by which time the request has been made.
        assertTrue(asked("calendar.ashx"));

        // the stub's months run from November 2026 to January 2027: the start is this month in
        // Hong Kong, or the nearer end when this month is outside them
        YearMonth first = YearMonth.of(2026, 11);
        YearMonth last = YearMonth.of(2027, 1);
        YearMonth now = YearMonth.now(ZoneId.of("Asia/Hong_Kong"));
        // For example, in December 2026 the start is page 1. In March 2027 it is January 2027,
        // page 2.
        YearMonth start = now.isBefore(first) ? first : now.isAfter(last) ? last : now;
        assertEquals(3, pager.getAdapter().getItemCount());
        // ChronoUnit.between returns a long, so the page index is compared as a long.
        assertEquals(ChronoUnit.MONTHS.between(first, start), pager.getCurrentItem());
        assertEquals(start.getYear() + " 年 " + start.getMonthValue() + " 月", title(calendar));
        // Waits for a month fragment laid out with a nonzero height, so the pages exist before the
        // arrows are pressed.
        await(() -> calendar.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CalendarFragment && f.getView() instanceof MyCalendarMonthView && f.getView().getHeight() > 0));

        ImageButton prev = calendar.findViewById(R.id.prevButton);
        ImageButton next = calendar.findViewById(R.id.nextButton);
        // Steps back to page 0 whichever page the screen started on.
        for (int i = pager.getCurrentItem(); i > 0; i--) {
            prev.performClick();
        }
        assertEquals("2026 年 11 月", title(calendar));
        assertFalse(prev.isEnabled());
        // At the first page the left arrow is disabled and grey while the right one stays white.
        // The mirror of this is checked at the last page below.
        assertTrue(shows(prev, R.drawable.ic_keyboard_double_arrow_left_g));
        assertTrue(next.isEnabled());
        assertTrue(shows(next, R.drawable.ic_keyboard_double_arrow_right_w));
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("2027 年 1 月", title(calendar));
        assertFalse(next.isEnabled());
        assertTrue(shows(next, R.drawable.ic_keyboard_double_arrow_right_g));
        assertTrue(shows(prev, R.drawable.ic_keyboard_double_arrow_left_w));

        // two infos, two a row
        TableLayout legend = calendar.findViewById(R.id.tableInfos);
        assertEquals(1, legend.getChildCount());
        TableRow row = (TableRow) legend.getChildAt(0);
        assertEquals("夜馬|日馬|", TabsTest.shown(row));
        // The first entry's colour swatch takes its colour from the stub's colour string.
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) row.getChildAt(0).findViewById(R.id.viewColor).getBackground()).getColor());
    }

    @Test
    public void serverListRetriesEndWithTheScreen() throws Exception {
        // With both hosts down every request fails, and the toast awaited below shows the screen
        // has reported it.
        server.setDown(ApiServer.HOST1, true);
        server.setDown(ApiServer.HOST2, true);
        ActivityController<ActivityCalendar> controller = launch(ActivityCalendar.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The screen is ended by hand, so the after-hook later skips it as no longer resumed.
        controller.pause().stop().destroy();
        // The count is taken after destruction, so any later request would be a retry that
        // outlived the screen.
        long asked = askedCount("server.ashx");
        // Six seconds of main-looper time run any delayed retries already posted, and the count
        // must not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertEquals(asked, askedCount("server.ashx"));
    }

    @Test
    public void aServerMessageIsShownAsAToast() throws Exception {
        // The stub answers the calendar request with a message instead of months.
        server.answerMessage("calendar.ashx", "賽期表暫未提供");
        ActivityCalendar calendar = launch(ActivityCalendar.class).get();
        await(() -> "賽期表暫未提供".equals(ShadowToast.getTextOfLatestToast()));
        // No months are loaded when the answer is a message.
        assertEquals(0, ((ViewPager2) calendar.findViewById(R.id.viewPager)).getAdapter().getItemCount());
    }
}
