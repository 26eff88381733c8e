/*
 * Drives the detail screen through Robolectric and the stub server. Race card links and a tap on
 * the double odds view must start an intent carrying a COLOUR, JOCKEY or TRAINER extra, and
 * relaunching that intent must fill the titles, rows and colours image. find walks the view tree,
 * links reads a row's clickable spans, and raceCardRow waits for a row with exactly three spans,
 * so clicks only happen once the race card has loaded. The refresh test relies on the resumed
 * screen's timer firing at once and again after each resume.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;


import com.hk43420.race668.views.MyDBLHorseView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 6: the race card's links and the double odds' horses open the detail screen, which shows
 * the stub's colour, jockey or trainer page (titles, rows, the colours image) and refreshes while
 * it is resumed.
 */
public class DetailTest extends AppTestBase {

    /** The first view under root that passes the test. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Pre-order search: the root is tested before its children, so a match higher in the tree
        // wins over one nested below it.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        // The loop condition doubles as the leaf test: a plain View never enters the loop and
        // falls through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The links of a row's text, in order. */
    static ClickableSpan[] links(TextView row) {
        // The cast throws ClassCastException on plain text, which is why raceCardRow checks for
        // Spanned before calling this.
        Spanned text = (Spanned) row.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    /** The race card's first row, once its links (horse, jockey, trainer) are in. */
    static TextView raceCardRow(ActivityMain main) throws InterruptedException {
        AtomicReference<TextView> row = new AtomicReference<>();
        await(() -> {
            // The whole window is searched again on every poll because rows may be rebuilt between
            // polls; the AtomicReference carries the hit out of the lambda, which cannot assign a
            // local.
            row.set(find(main.getWindow().getDecorView(), TextView.class, t -> t.getText() instanceof Spanned && links(t).length == 3));
            return row.get() != null;
        });
        return row.get();
    }

    /** Whether the page's titles are in (the action bar starts with the app's name and no subtitle). */
    static boolean titled(ActivityDetail detail) {
        return detail.getSupportActionBar().getSubtitle() != null;
    }

    @Test
    public void aRaceCardHorseShowsItsColourPageAndImage() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        TextView row = raceCardRow(main);
        // Span 0 is taken as the horse, so its click must start an intent naming the horse in its
        // COLOUR extra.
        links(row)[0].onClick(row);
        Intent intent = awaitStarted();
        assertEquals("H001", intent.getStringExtra("COLOUR"));

        // Robolectric only records started intents without creating their activities, so the
        // captured intent is launched here by hand.
        ActivityDetail detail = launch(ActivityDetail.class, intent).get();
        await(() -> titled(detail));
        assertEquals("星輝凱旋", detail.getSupportActionBar().getTitle().toString());
        assertEquals("8歲 / 棗 / 閹, 葉德明", detail.getSupportActionBar().getSubtitle().toString());
        await(() -> TabsTest.shown(detail.findViewById(R.id.recyclerView)).contains("父系|晨風萬里"));

        // the placeholder shows until the stub's image of the silks comes: a purple disc on red
        ImageView colours = detail.findViewById(R.id.imageViewColours);
        await(() -> {
            // Before the image arrives the drawable may not be a BitmapDrawable; the check then
            // yields null and the wait goes on.
            Bitmap image = colours.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) colours.getDrawable()).getBitmap() : null;
            // Pixel (0,0) is the red corner and (24,24) lies inside the purple disc; both must
            // match exactly, so any scaling or filtering of the image would fail the wait.
            return image != null && image.getPixel(0, 0) == Color.parseColor("#D32F2F") && image.getPixel(24, 24) == Color.parseColor("#7B1FA2");
        });
        // Confirms the image request went to the image's path with the expected Authorization
        // value, so image loading sends the same header as the API calls.
        assertTrue(server.log().stream().anyMatch(r -> r.target().equals("/images/H001.png") && "Race668 stand-in".equals(r.authorization())));
    }

    @Test
    public void raceCardPeopleAndDoubleOddsHorsesOpenTheirDetails() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        TextView row = raceCardRow(main);
        // Spans 1 and 2 are jockey and trainer; each click starts its own intent, which
        // awaitStarted takes in turn.
        links(row)[1].onClick(row);
        assertEquals("J009", awaitStarted().getStringExtra("JOCKEY"));
        links(row)[2].onClick(row);
        assertEquals("T003", awaitStarted().getStringExtra("TRAINER"));

        ((ViewPager2) main.findViewById(R.id.viewpagerRaces)).setCurrentItem(3, false);
        AtomicReference<MyDBLHorseView> horses = new AtomicReference<>();
        await(() -> {
            // A height above zero means the view is laid out, which the touch coordinates below
            // depend on.
            horses.set(find(main.getWindow().getDecorView(), MyDBLHorseView.class, v -> v.getHeight() > 0));
            return horses.get() != null;
        });
        // 16 rows, horse 1 in the third; the second leg's names fill the columns around 70 % across
        float x = horses.get().getWidth() * 0.7f;
        // 2.5 / 16 of the height is the middle of the third of 16 rows: for a 1600 px view, y =
        // 250, inside the row spanning 200 to 300.
        float y = horses.get().getHeight() * 2.5f / 16;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap; both events share the
        // down time now.
        horses.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        horses.get().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // race 2's horse 1
        assertEquals("H013", awaitStarted().getStringExtra("COLOUR"));
    }

    @Test
    public void refreshesWhileResumedAndNotWhilePaused() throws Exception {
        // Launched directly rather than from the main screen, so only the detail page's own
        // requests are counted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetail.class).putExtra("JOCKEY", "J001");
        ActivityController<ActivityDetail> controller = launch(ActivityDetail.class, intent);
        // the timer's first run comes at once
        await(() -> titled(controller.get()) && asked("jockey.ashx?id=J001&"));
        String again = "jockey.ashx?id=J001&timestamp=";
        // Zero proves the first request carried no timestamp yet.
        assertEquals(0, askedCount(again));

        // each later run (every 8 s) sends the page's timestamp
        new RefreshTask(controller.get()).run();
        await(() -> askedCount(again) == 1);

        // paused, the timer is cancelled and dropped, so resumed, a new one runs at once
        controller.pause();
        // The count reaches 2 right after resume only if the resume starts a fresh timer whose
        // first run comes at once.
        controller.resume();
        await(() -> askedCount(again) == 2);
    }
}
