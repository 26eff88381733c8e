/*
 * Checks two rules of the calendar screen by reaching into its private members. The first rule is
 * which page the adapter starts on for a given set of month rows. The second is how populateInfos
 * splits the legend into rows. Each test opens the real screen and waits for its stub answer, then
 * feeds its own JSON in place of the stub's.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The calendar's rules: which page it starts on, and the legend's rows. */
public class CalendarRulesTest extends AppTestBase {

    /** The calendar screen, its stub answer in. */
    private static ActivityCalendar openCalendar() throws InterruptedException {
        // The title is filled once the stub's answer is in, so a non-empty title shows the screen
        // is ready for the reflective calls.
        ActivityCalendar calendar = launch(ActivityCalendar.class).get();
        await(() -> !CalendarTest.title(calendar).isEmpty());
        return calendar;
    }

    private static JSONObject month(YearMonth month, int today) throws Exception {
        // Builds a month row with no days. A nonzero today marks the row as holding today, which
        // the second start-page case relies on.
        return new JSONObject().put("year", month.getYear()).put("month", month.getMonthValue()).put("today", today).put("days", new JSONObject());
    }

    /** The page the calendar's adapter starts on with these rows. */
    private static int startPage(ActivityCalendar calendar, JSONObject... rows) throws Exception {
        // The adapter comes from a private field, and setRows and getTodayPosition are found by
        // name on its runtime class, so renaming any of them breaks this helper.
        Field field = ActivityCalendar.class.getDeclaredField("adapter");
        field.setAccessible(true);
        Object adapter = field.get(calendar);
        Method setRows = adapter.getClass().getMethod("setRows", JSONObject.class);
        Method startPage = adapter.getClass().getMethod("getTodayPosition");
        setRows.setAccessible(true);
        startPage.setAccessible(true);
        // The rows are wrapped under the key rows, matching the shape of the stub's answer.
        setRows.invoke(adapter, new JSONObject().put("rows", new JSONArray(rows)));
        return (int) startPage.invoke(adapter);
    }

    @Test
    public void theStartIsTheTodayRowElseThisMonthInHongKongElseTheNearerEnd() throws Exception {
        ActivityCalendar calendar = openCalendar();
        // Hong Kong time is used so the expected month agrees with the screen's rule near a month
        // boundary.
        YearMonth now = YearMonth.now(ZoneId.of("Asia/Hong_Kong"));
        // Trace of the four cases. Rows for last month, this month and next month with no today
        // mark give page 1, this month's. Marking next month with today 5 gives page 2 even though
        // this month is present. Two future months give page 0, the nearer end, and two past
        // months give page 1, the last row.
        assertEquals(1, startPage(calendar, month(now.minusMonths(1), 0), month(now, 0), month(now.plusMonths(1), 0)));
        assertEquals(2, startPage(calendar, month(now.minusMonths(1), 0), month(now, 0), month(now.plusMonths(1), 5)));
        assertEquals(0, startPage(calendar, month(now.plusMonths(1), 0), month(now.plusMonths(2), 0)));
        assertEquals(1, startPage(calendar, month(now.minusMonths(2), 0), month(now.minusMonths(1), 0)));
    }

    /** The sizes of the legend's rows that hold entries, and the entries' titles in order. */
    private static String legend(ActivityCalendar calendar, int count, int infoCol) throws Exception {
        // Every entry has the same colour and a title t0, t1 and so on, so the joined titles show
        // both order and count.
        JSONArray infos = new JSONArray();
        for (int i = 0; i < count; i++) {
            infos.put(new JSONObject().put("color", "#00897B").put("title", "t" + i));
        }
        Method populate = ActivityCalendar.class.getDeclaredMethod("populateInfos", JSONObject.class);
        populate.setAccessible(true);
        populate.invoke(calendar, new JSONObject().put("infos", infos).put("infoCol", infoCol));
        TableLayout table = calendar.findViewById(R.id.tableInfos);
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Rows with no children are left out, so only rows that hold entries are counted.
            if (((ViewGroup) table.getChildAt(i)).getChildCount() > 0) {
                sizes.add(((ViewGroup) table.getChildAt(i)).getChildCount());
            }
        }
        // The result joins the row sizes and the titles; for example, 5 entries with infoCol 2
        // give "[2, 2, 1] t0|t1|t2|t3|t4|".
        return sizes + " " + TabsTest.shown(table);
    }

    @Test
    public void theLegendHasInfoColEntriesARowAndAReloadShowsEachOnce() throws Exception {
        ActivityCalendar calendar = openCalendar();
        assertEquals("[2, 2, 1] t0|t1|t2|t3|t4|", legend(calendar, 5, 2));
        // This second call works on the same table as the first, and only three titles show, so
        // populateInfos must replace the earlier rows rather than add to them.
        assertEquals("[3] t0|t1|t2|", legend(calendar, 3, 3));
    }
}
