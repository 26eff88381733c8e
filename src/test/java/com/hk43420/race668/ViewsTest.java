/*
 * Builds each odds, place and calendar view on the application context and feeds it the server's
 * text or JSON. Grid views are checked by reading their private cell array and cell fields by
 * reflection, so the assertions pin where a pair, title, horse or day lands. Other views are
 * checked through their child views, colours and drawable resource ids. Some tests also measure,
 * lay out, draw or touch a view to check text positions and tap reporting. Native graphics mode
 * makes text widths and drawing come from real graphics code, which the measuring and centring
 * tests depend on.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import com.hk43420.race668.views.MyCalendarMonthView;
import com.hk43420.race668.views.MyDBLHorseView;
import com.hk43420.race668.views.MyDBLOddView;
import com.hk43420.race668.views.MyPlaceView;
import com.hk43420.race668.views.MyQOddView;
import com.hk43420.race668.views.MyWPOddView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Where the odds and place views put the server's entries, and what they show for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads cells[col][row] from the view's private field named cells. Renaming that field, or
     * making it anything but an Object[][], breaks every grid test with a reflection or cast
     * exception.
     */
    private static Object cell(View view, int col, int row) throws Exception {
        Field f = view.getClass().getDeclaredField("cells");
        f.setAccessible(true);
        return ((Object[][]) f.get(view))[col][row];
    }

    /**
     * getDeclaredField finds only fields declared on the cell's own class, not inherited ones. The
     * names used here (text, type, state, bounds, textX, selected) are part of what these tests
     * depend on.
     */
    private static Object field(Object cell, String name) throws Exception {
        Field f = cell.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(cell);
    }

    @Test
    public void qOddViewPlacesPairsPerMode() throws Exception {
        MyQOddView view = new MyQOddView(context, null);
        // Entries split on ';' and read pair=odd=type. In the default mode, 3-5 puts 12 with type
        // 1 at column 6, row 3, and 9-12 puts 88 at column 2, row 5.
        view.setData("3-5=12=1;9-12=88=3");
        assertEquals("12", field(cell(view, 6, 3), "text"));
        assertEquals(1, field(cell(view, 6, 3), "type"));
        assertEquals("88", field(cell(view, 2, 5), "text"));

        // In mode 1 the same pair 3-5 lands at column 3, row 6 instead.
        view.setDisplayMode(1);
        view.setData("3-5=7.5=2");
        assertEquals("7.5", field(cell(view, 3, 6), "text"));
        assertEquals(2, field(cell(view, 3, 6), "type"));
        // An empty string clears the table: the cell filled by the previous call reads null text.
        view.setData("");
        assertNull(field(cell(view, 3, 6), "text"));
        // An entry without its third field fails with an exception rather than being skipped.
        assertThrows(RuntimeException.class, () -> view.setData("3-5=7.5"));
    }

    @Test
    public void dblOddViewPlacesEntriesPerMode() throws Exception {
        MyDBLOddView view = new MyDBLOddView(context, null);
        // In the default mode 3-5 lands at column 3, row 6, with its type 1 kept.
        view.setData("3-5=12.5=1");
        assertEquals("12.5", field(cell(view, 3, 6), "text"));
        assertEquals(1, field(cell(view, 3, 6), "type"));

        view.setDisplayMode(1);
        // In mode 1, 9-3 lands at column 3, row 18 and 2-4 at column 3, row 4; type 0 is accepted.
        view.setData("9-3=40=2;2-4=9.9=0");
        assertEquals("40", field(cell(view, 3, 18), "text"));
        assertEquals("9.9", field(cell(view, 3, 4), "text"));
        // Horse numbers are parsed as integers, so a non-numeric one throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> view.setData("x-3=1=1"));
    }

    @Test
    public void dblHorseViewPlacesHorsesAndReportsTaps() throws Exception {
        MyDBLHorseView view = new MyDBLHorseView(context, null);
        // The text reads title|title|entries, with entries split on ';' as
        // label-number=name=odd=state=id. The titles sit in row 0 at columns 1 and 3. head-1 puts
        // its name at column 1, row 2, its odd and state at column 2, row 2; foot-2 puts its name
        // at column 3, row 3.
        view.setData("第1場|第2場|head-1=金鑽=3.5=1=H001;foot-2=銀星=7=0=H002");
        assertEquals("第1場", field(cell(view, 1, 0), "text"));
        assertEquals("第2場", field(cell(view, 3, 0), "text"));
        assertEquals("金鑽", field(cell(view, 1, 2), "text"));
        assertEquals("3.5", field(cell(view, 2, 2), "text"));
        assertEquals(1, field(cell(view, 2, 2), "state"));
        assertEquals("銀星", field(cell(view, 3, 3), "text"));
        // Fewer than three '|' parts throws ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> view.setData("only|two"));

        // The data is set again so the tap runs on a known single entry, not on whatever the
        // failing call left behind.
        view.setData("第1場|第2場|head-1=金鑽=3.5=1=H001");
        List<String> taps = new ArrayList<>();
        view.setOnHorseClickListener(taps::add);
        // Width exactly 720 and height unspecified, then layout, come before reading the name
        // cell's bounds; the tap is aimed at their centre.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        RectF bounds = (RectF) field(cell(view, 1, 2), "bounds");
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The listener receives the
        // entry's fifth field, H001.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
        assertEquals(List.of("H001"), taps);
    }

    /** Measured with no width (wrap_content in a row), the tables still end their text fitting. */
    @Test
    public void oddsTablesMeasureWithNoWidth() throws Exception {
        // Both specs are UNSPECIFIED with size 0, as a wrap_content parent in a row would give.
        for (View view : new View[] {new MyQOddView(context, null), new MyDBLOddView(context, null)}) {
            // Measuring runs on its own thread, so a measure that never returns fails after ten
            // seconds instead of hanging the run. The daemon flag keeps a stuck thread from
            // holding the JVM open.
            Thread measure = new Thread(() -> view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
            measure.setDaemon(true);
            measure.start();
            measure.join(10000);
            // After the timed join, a live thread means the measure is still looping.
            assertFalse(view.getClass().getSimpleName() + " still measuring", measure.isAlive());
        }
    }

    /** A new title, drawn without a new measure, is centred for its own width. */
    @Test
    public void changedDoubleTitlesAreCentredAnew() throws Exception {
        MyDBLHorseView view = new MyDBLHorseView(context, null);
        view.setData("第1場|第2場|head-1=金鑽=3.5=1=H001");
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Drawing once into a bitmap of the measured size gives the title cell its textX.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        float before = (float) field(cell(view, 1, 0), "textX");
        // Only the first title changes, to a longer text; no measure or layout follows before the
        // next draw.
        view.setData("第10場 沙田|第2場|head-1=金鑽=3.5=1=H001");
        view.draw(canvas);
        // The two positions must differ by more than 0.5 px, so a textX left over from the old
        // title fails.
        assertNotEquals(before, (float) field(cell(view, 1, 0), "textX"), 0.5f);
    }

    /** Each month starts clean, in Sunday-first weeks below the weekday names, whatever the locale. */
    @Test
    public void calendarMonthShowsOnlyItsOwnDaysInSundayWeeks() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // weeks from Monday, four days in the first
        try {
            MyCalendarMonthView view = new MyCalendarMonthView(context, null);
            // Day 10 lands at column 4, row 2 and is marked selected. Row 0 holds the weekday
            // names and row 1 the first week.
            view.setMonthData(10, 2026, 12, new JSONObject());
            assertEquals("10", field(cell(view, 4, 2), "text"));
            assertEquals(true, field(cell(view, 4, 2), "selected"));

            // 2027-01-01 is a Friday: the first week row, under 五
            view.setMonthData(0, 2027, 1, new JSONObject());
            assertEquals("五", field(cell(view, 5, 0), "text"));
            // Cell (4,2) held the selected 10 a call earlier and now holds an unselected 7, so
            // setMonthData rewrites both text and selection of reused cells.
            assertEquals("1", field(cell(view, 5, 1), "text"));
            assertEquals("7", field(cell(view, 4, 2), "text"));
            assertEquals(false, field(cell(view, 4, 2), "selected"));
            // Row 6 is the last row: the weekday names plus six week rows.
            assertEquals("31", field(cell(view, 0, 6), "text"));

            // February 2027 ends on Sunday the 28th, in the fifth row
            view.setMonthData(0, 2027, 2, new JSONObject());
            assertEquals("28", field(cell(view, 0, 5), "text"));
            // The cell that held 31 in the previous month is cleared to null, not left over, when
            // the month ends a row earlier.
            assertNull(field(cell(view, 0, 6), "text"));
        } finally {
            // The default locale is restored in finally, so a failed assertion doesn't leave other
            // tests running under GERMANY.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void wpOddViewShowsLevelsArrowsAndScratched() throws Exception {
        MyWPOddView view = new MyWPOddView(context, null);
        // winattr 2 gives the level-2 background and highlighted text, while placeattr 0 leaves
        // the place text normal. winupdown 1 shows the up arrow and placeupdown -1 the down arrow.
        view.setData(new JSONObject("{\"winodd\":\"3.2\",\"winattr\":2,\"winupdown\":1,\"placeodd\":\"1.4\",\"placeattr\":0,\"placeupdown\":-1}"));
        TextView win = view.findViewById(R.id.win_odd);
        TextView place = view.findViewById(R.id.place_odd);
        assertEquals("3.2", win.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.odd_bg_level2), ((ColorDrawable) win.getBackground()).getColor());
        assertEquals(ContextCompat.getColor(context, R.color.odd_text_highlighted), win.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.odd_text_normal), place.getCurrentTextColor());
        // Robolectric's shadow reports which resource each drawable was created from, which is how
        // the arrow is identified.
        assertEquals(R.drawable.odd_up, shadowOf(((ImageView) view.findViewById(R.id.win_up_down)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.odd_down, shadowOf(((ImageView) view.findViewById(R.id.place_up_down)).getDrawable()).getCreatedFromResId());

        // With isSCR true both odds read "--", and the win text turns normal even though winattr
        // is still 2. The arrow is reset to odd_same, replacing the up arrow from the previous
        // call.
        view.setData(new JSONObject("{\"isSCR\":true,\"winodd\":\"3.2\",\"winattr\":2}"));
        assertEquals("--", win.getText().toString());
        assertEquals("--", place.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.odd_text_normal), win.getCurrentTextColor());
        assertEquals(R.drawable.odd_same, shadowOf(((ImageView) view.findViewById(R.id.win_up_down)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void placeViewShowsEachPlace() throws Exception {
        MyPlaceView view = new MyPlaceView(context, null);
        // Each case is {JSON, expected text, icon name}. Places 1 to 4 get trophies, 7 gets a
        // horseshoe, 98 shows its place98 text and 99 shows a fixed text.
        String[][] cases = {
                {"{\"place\":1}", "1", "ic_trophy_gold"},
                {"{\"place\":2}", "2", "ic_trophy_silver"},
                {"{\"place\":3}", "3", "ic_trophy_copper"},
                {"{\"place\":4}", "4", "ic_trophy_iron"},
                {"{\"place\":7}", "7", "ic_horseshoe_iron"},
                {"{\"place\":98,\"place98\":\"DH\",\"place98info\":\"平頭馬\"}", "DH", "ic_scr_iron"},
                {"{\"place\":99}", "退出", "ic_scr_iron"},
        };
        for (String[] c : cases) {
            view.setData(new JSONObject(c[0]));
            assertEquals(c[1], view.getText().toString());
            // The expected background id is looked up by icon name through
            // FontSizeManager.getIconResId, the same name-to-id step the view is compared against.
            assertEquals(app.ads.FontSizeManager.getIconResId(context, c[2]), shadowOf(view.getBackground()).getCreatedFromResId());
        }
        // Checks the fixture itself, so a failure at the last assertion can only come from the
        // view.
        assertEquals("平頭馬", new JSONObject(cases[5][0]).optString("place98info"));
        // The view was last set to case 99, so case 98 is set again before its content description
        // is read.
        view.setData(new JSONObject(cases[5][0]));
        assertEquals("平頭馬", view.getContentDescription().toString());
    }
}
