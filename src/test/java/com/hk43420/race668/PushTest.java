/*
 * Tests push on the live app: a message with a body shows a snackbar on the open main screen and
 * plays the notification sound, while one with an empty body or none does nothing. A new token is
 * uploaded to the stub unless empty, and a notification's extras pick race, tab and detail screen
 * on launch but not again after a recreate. PlayedRingtones is a Robolectric shadow counting
 * Ringtone.play calls, active only in the test whose Config names it.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.RemoteMessage;
import com.hk43420.race668.firebase.Race668MessagingService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 10: push messages on the open screen, the token upload, and a notification's extras. */
public class PushTest extends AppTestBase {

    private static RemoteMessage message(String body) {
        // A null body leaves the key out entirely, which differs from an empty body.
        Bundle bundle = new Bundle();
        if (body != null) {
            bundle.putString("notification.body", body);
        }
        return new RemoteMessage(bundle);
    }

    private static Snackbar.SnackbarLayout snackbar(ActivityMain main) {
        // The snackbar is looked for only among that container's direct children; null means none
        // is showing.
        ViewGroup anchor = main.findViewById(app.base.ViewIds.id_0266);
        for (int i = 0; i < anchor.getChildCount(); i++) {
            if (anchor.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return (Snackbar.SnackbarLayout) anchor.getChildAt(i);
            }
        }
        return null;
    }

    /** Counts the ringtones played. */
    @Implements(Ringtone.class)
    public static class PlayedRingtones {
        static int played;

        @Implementation
        protected void play() {
            played++;
        }
    }

    @Test
    @Config(shadows = PlayedRingtones.class)
    public void aMessageWithABodyShowsOnTheOpenScreenWithItsSound() throws Exception {
        // The counter is static, so it is zeroed before use.
        PlayedRingtones.played = 0;
        // the notification sound, as a phone has it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityMain main = MainTest.openMain().get();
        Race668MessagingService service = Robolectric.setupService(Race668MessagingService.class);

        service.onMessageReceived(message(null));
        service.onMessageReceived(message(""));
        // Settles before checking, so a late snackbar or sound would still be caught.
        settle();
        assertNull(snackbar(main));
        assertEquals(0, PlayedRingtones.played);

        service.onMessageReceived(message("第 3 場 即將開跑"));
        await(() -> snackbar(main) != null);
        assertTrue(TabsTest.shown(snackbar(main)).contains("第 3 場 即將開跑"));
        assertEquals(1, PlayedRingtones.played);
    }

    @Test
    public void aNewTokenIsUploadedEncodedAndAnEmptyOneIsNot() throws Exception {
        Race668MessagingService service = Robolectric.setupService(Race668MessagingService.class);
        service.onNewToken("");
        service.onNewToken("token-42");
        // Waits for the first upload, then settles so a second upload, had the empty token been
        // sent, would show too.
        await(() -> !server.tokens().isEmpty());
        settle();
        assertEquals(List.of("token-42"), server.tokens());
        assertEquals(1, askedCount("token.ashx"));
    }

    @Test
    public void aNotificationsExtrasChooseTheRaceTabAndDetailOnce() throws Exception {
        acceptTerms();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class)
                .putExtra("google.message_id", "m1").putExtra("startRaceId", "20261216-3").putExtra("startTab", "result")
                .putExtra("startJockey", "J002").putExtra("startTrainer", "T001");
        ActivityController<ActivityMain> controller = launch(ActivityMain.class, intent);
        ActivityMain main = controller.get();
        assertEquals("20261216-3", main.getRaceId());
        // With all tabs shown the result tab is index 5.
        assertEquals(5, ((ViewPager2) main.findViewById(R.id.viewpagerRaces)).getCurrentItem());
        // The jockey extra opens the detail screen; the trainer extra is also given, but only
        // JOCKEY is checked.
        Intent detail = awaitStarted();
        assertEquals(ActivityDetail.class.getName(), startedName(detail));
        assertEquals("J002", detail.getStringExtra("JOCKEY"));
        await(() -> "第 3 場".equals(MainTest.text(main, R.id.textViewTitle1)));
        await(() -> asked("result.ashx?raceid=20261216-3&"));

        controller.recreate();
        settle();
        // No intent is started after the recreate, so the extras act once, while the race they
        // chose is kept.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("20261216-3", controller.get().getRaceId());
    }
}
