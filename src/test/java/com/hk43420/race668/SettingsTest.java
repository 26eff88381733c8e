/*
 * Drives each settings entry as a user would, then checks both the stored value in PrefStore and
 * its effect elsewhere: the main screen recreated, open odds pages laid out again, window flags,
 * messaging topics, or the intent started. Settings opens either from the main screen's button,
 * using the intent main starts, or directly. Entries are found by key in SettingsFragment and
 * tapped through their list row. After each tap and option choice the main looper is idled, so the
 * click handlers' posted work has run before any assert. Effects on other activities or on
 * background work are polled with await. The static helpers are also used by SettingsRulesTest.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ads.PrefStore;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hk43420.race668.fragment.DoubleOddFragment;
import com.hk43420.race668.fragment.QOddFragment;
import com.hk43420.race668.views.MyDBLOddView;
import com.hk43420.race668.views.MyQOddView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: each entry of the settings screen, tapped as a user taps it, has its effect. */
public class SettingsTest extends AppTestBase {

    /** Settings opened from the main screen's drawer button. */
    static ActivitySetting openSettings(ActivityMain main) throws InterruptedException {
        // The button makes main start the settings activity. awaitStarted returns that intent, and
        // launch builds the screen with it, so the screen gets whatever extras main put in.
        click(main, R.id.btn_setting);
        return launch(ActivitySetting.class, awaitStarted()).get();
    }

    /** Settings opened once the app's start-up posts (the image loader's set-up) have run, as they have when a user gets there. */
    static ActivitySetting openSettings() throws InterruptedException {
        acceptTerms();
        settle();
        return launch(ActivitySetting.class).get();
    }

    /**
     * Returns null when the screen has no entry with this key; SettingsRulesTest.shown depends on
     * that.
     */
    static Preference entry(ActivitySetting settings, String key) {
        return settingsFragment(settings).findPreference(key);
    }

    static ActivitySetting.SettingsFragment settingsFragment(ActivitySetting settings) {
        // The cast fails if another fragment sits in the container.
        return (ActivitySetting.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the entry's row in the list, scrolled into view. */
    static void tap(ActivitySetting settings, String key) {
        ActivitySetting.SettingsFragment fragment = settingsFragment(settings);
        Preference preference = fragment.findPreference(key);
        assertNotNull(key, preference);
        RecyclerView list = fragment.getListView();
        // The adapter position is found through the preference adapter's position callback, not by
        // counting rows.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(preference);
        // RecyclerView binds view holders only for rows on screen, so the row is scrolled in and
        // laid out first. Otherwise findViewHolderForAdapterPosition would have no holder for a
        // row off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted, such as dialogs, toasts and preference listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog shownDialog() {
        // The latest dialog Robolectric saw must still be showing, so a dismissed one fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Chooses the option with this label in the open option dialog. */
    static void choose(String label) {
        ListView options = shownDialog().getListView();
        // Only the option rows currently laid out are searched, because getChildCount counts
        // views, not adapter items. The item id passed is the position.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(label)) {
                options.performItemClick(options.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    static <T extends Fragment> T shownPage(ActivityMain main, int tab, Class<T> page) throws InterruptedException {
        ((ViewPager2) main.findViewById(R.id.viewpagerRaces)).setCurrentItem(tab, false);
        AtomicReference<T> found = new AtomicReference<>();
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // A page counts only once its list has more than one row, meaning its data have
                // been shown. If several fragments match, the last one wins.
                if (page.isInstance(f) && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1) {
                    found.set(page.cast(f));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The first odds grid the page shows (laid out). */
    static <V extends View> V grid(Fragment page, int id) throws InterruptedException {
        AtomicReference<V> grid = new AtomicReference<>();
        await(() -> {
            grid.set(page.getView().findViewById(id));
            // A height above zero means the grid has been laid out; the callers compare this
            // height later.
            return grid.get() != null && grid.get().getHeight() > 0;
        });
        return grid.get();
    }

    @Test
    public void fontSizeIsStoredAndEveryOtherScreenIsRebuiltWithIt() throws Exception {
        // The controller is kept because main gets recreated, and controller.get() then returns
        // the new instance.
        ActivityController<ActivityMain> controller = MainTest.openMain();
        ActivityMain main = controller.get();
        ActivitySetting settings = openSettings(main);
        assertEquals("中", entry(settings, "key_font_size").getSummary());

        tap(settings, "key_font_size");
        // The "大" option is stored as "large".
        choose("大");
        assertEquals("large", PrefStore.getInstance().getString("key_font_size", ""));
        assertEquals("大", entry(settings, "key_font_size").getSummary());

        // Main is recreated with the new size: the controller now holds another instance and the
        // old one is destroyed.
        await(() -> controller.get() != main);
        assertTrue(main.isDestroyed());
        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        TextView tab = tabs.getTabAt(0).getCustomView().findViewById(android.R.id.text1);
        // The tab text is expected at 20 sp converted to pixels. For example, with a scaledDensity
        // of 2.0 that is 40 px.
        assertEquals(20 * tab.getResources().getDisplayMetrics().scaledDensity, tab.getTextSize(), 0.01f);
        // The settings screen itself is not recreated.
        assertFalse(settings.isDestroyed());
    }

    @Test
    public void quinellaLayoutIsStoredAndTheOpenQuinellaPageRebuildsInIt() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        // With all seven tabs on, index 2 is the quinella page and index 3 the double odds page.
        QOddFragment page = shownPage(main, 2, QOddFragment.class);
        MyQOddView before = grid(page, R.id.qoddView);
        // Kept so the rebuilt grid can be shown to be taller.
        int height = before.getHeight();

        ActivitySetting settings = openSettings(main);
        tap(settings, "key_qodd_mode");
        choose("垂直顯示 (大字體)");
        assertEquals("vertical", PrefStore.getInstance().getString("key_qodd_mode", ""));
        assertEquals("垂直顯示 (大字體)", entry(settings, "key_qodd_mode").getSummary());

        // The page must show a different grid instance than before, taller than the old one, which
        // the large-font vertical layout gives.
        await(() -> {
            MyQOddView now = page.getView().findViewById(R.id.qoddView);
            return now != null && now != before && now.getHeight() > height;
        });
    }

    @Test
    public void doubleOddsLayoutIsStoredAndTheOpenDoubleOddsPageRebuildsInIt() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        DoubleOddFragment page = shownPage(main, 3, DoubleOddFragment.class);
        MyDBLOddView before = grid(page, R.id.dblOddView);
        int height = before.getHeight();

        ActivitySetting settings = openSettings(main);
        tap(settings, "key_dblodd_mode");
        choose("兩排顯示 (大字體)");
        assertEquals("mode2", PrefStore.getInstance().getString("key_dblodd_mode", ""));
        assertEquals("兩排顯示 (大字體)", entry(settings, "key_dblodd_mode").getSummary());

        // The grid must be a new instance and taller than before.
        await(() -> {
            MyDBLOddView now = page.getView().findViewById(R.id.dblOddView);
            return now != null && now != before && now.getHeight() > height;
        });
    }

    @Test
    public void keepScreenOnIsStoredAndEveryOpenScreenFollows() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        ActivitySetting settings = openSettings(main);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertFalse(((TwoStatePreference) entry(settings, "key_screen_on")).isChecked());

        tap(settings, "key_screen_on");
        assertTrue(PrefStore.getInstance().getBoolean("key_screen_on", false));
        // The main screen, though in the background, takes the flag as well as the settings
        // screen.
        await(() -> (main.getWindow().getAttributes().flags & keepOn) != 0
                && (settings.getWindow().getAttributes().flags & keepOn) != 0);

        // A second tap turns the option off, and the flag is cleared from both windows.
        tap(settings, "key_screen_on");
        assertFalse(PrefStore.getInstance().getBoolean("key_screen_on", true));
        await(() -> (main.getWindow().getAttributes().flags & keepOn) == 0
                && (settings.getWindow().getAttributes().flags & keepOn) == 0);
    }

    @Test
    public void aTabTurnedOffIsStoredAndTheMainTabsAreRebuilt() throws Exception {
        ActivityMain main = MainTest.openMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // All seven tabs are on by default.
        assertEquals(7, tabs.getTabCount());
        ActivitySetting settings = openSettings(main);

        tap(settings, "key_show_wpodd");
        assertFalse(((TwoStatePreference) entry(settings, "key_show_wpodd")).isChecked());
        assertFalse(PrefStore.getInstance().getBoolean("key_show_wpodd", true));
        // One tab fewer, and the quinella tab moves up from index 2 to index 1.
        await(() -> tabs.getTabCount() == 6);
        assertEquals("Q賠率", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void clearingThePhoneCacheEmptiesTheImageCacheAndShowsTheSize() throws Exception {
        acceptTerms();
        settle();
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "image");
        // 300 * 1024 = 307,200 bytes, shown as "300 KB".
        write(cached, 300 * 1024);
        ActivitySetting settings = launch(ActivitySetting.class).get();
        Preference entry = entry(settings, "key_clear_cache");
        await(() -> "300 KB".contentEquals(entry.getSummary()));

        tap(settings, "key_clear_cache");
        AlertDialog confirm = shownDialog();
        // Only the positive button clears the cache; the dialog first asks for confirmation.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After clearing, the size is measured again and reads "0 KB".
        await(() -> "0 KB".contentEquals(entry.getSummary()));
        assertFalse(cached.exists());
        assertEquals("成功清理手機緩存", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when there is
     * none. The loop condition checks instanceof on every pass, so a leaf view ends the loop at
     * once.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a zero-filled file of exactly this many bytes, replacing any old content, so the
     * cache size is known.
     */
    static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void rateOpensTheStoreApp() throws Exception {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "com.android.vending.Details";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Uri details = Uri.parse("market://details?id=com.hk43420.race668");
        // Makes the package manager resolve the market URI to this store activity. Without this
        // registration the entry falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, details), store);
        ActivitySetting settings = openSettings();

        tap(settings, "key_rate");
        Intent started = awaitStarted();
        assertEquals(details, started.getData());
        assertEquals("com.android.vending", started.getComponent().getPackageName());
        assertEquals("com.android.vending.Details", started.getComponent().getClassName());
        // The store is started in a new task.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void shareOpensTheChooserWithTheAppsText() throws Exception {
        ActivitySetting settings = openSettings();
        tap(settings, "key_share");
        Intent chooser = awaitStarted();
        // The share text goes through a chooser that wraps the plain-text send intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("推薦給親友", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.app.example/share.aspx"));
    }

    @Test
    public void facebookShareLogsInThenSharesTheLink() throws Exception {
        // These test hooks are static, and static state carries over from test to test in
        // Robolectric. So the share list is cleared first, and the login switch is reset in
        // finally.
        ShareDialog.getSharedForTest().clear();
        LoginManager.setLoginSucceedsForTest(true);
        try {
            ActivitySetting settings = openSettings();
            tap(settings, "key_share_facebook");
            // Sharing happens only after the login completes, so the test waits for it.
            await(() -> ShareDialog.getSharedForTest().size() == 1);
            assertEquals("http://www.app.example/sharefacebook.aspx", ShareDialog.getSharedForTest().get(0).getContentUrl().toString());
        } finally {
            LoginManager.setLoginSucceedsForTest(false);
        }
    }

    @Test
    public void termsOpenWithoutTheirAcceptPanel() throws Exception {
        ActivitySetting settings = openSettings();
        tap(settings, "key_terms");
        Intent started = awaitStarted();
        assertEquals(ActivityTerms.class.getName(), startedName(started));
        // The terms screen is built with the intent the settings screen started. Opened this way,
        // it hides its accept panel.
        ActivityTerms terms = launch(ActivityTerms.class, started).get();
        assertEquals(View.GONE, terms.findViewById(R.id.agreePanel).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndTwentyTapsOpenAPromptThatAWrongAnswerPassesNot() throws Exception {
        ActivitySetting settings = openSettings();
        Preference about = entry(settings, "key_about");
        assertEquals("賽馬668", about.getTitle());
        assertEquals("v1.0", about.getSummary());

        // Nineteen taps open nothing; the twentieth opens the prompt.
        for (int i = 0; i < 19; i++) {
            tap(settings, "key_about");
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(settings, "key_about");
        AlertDialog prompt = shownDialog();
        EditText answer = editText(prompt.getWindow().getDecorView());
        // A wrong answer only closes the prompt: no test flag is stored, no topic is subscribed
        // and no toast appears.
        answer.setText("race668");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prompt.isShowing());
        assertFalse(PrefStore.getInstance().hasKey("key_notification_test"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopicsForTest().contains("notification_test"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aNotificationSwitchIsStoredAndItsTopicFollows() throws Exception {
        // The same set is read after each tap, so it must reflect later subscriptions. It is
        // cleared so that subscriptions from earlier tests don't count.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopicsForTest();
        topics.clear();
        ActivitySetting settings = openSettings();
        TwoStatePreference general = (TwoStatePreference) entry(settings, "key_notification_general");
        // Checked by default.
        assertTrue(general.isChecked());

        tap(settings, "key_notification_general");
        // Turning the switch off stores false and unsubscribes the matching topic; turning it back
        // on reverses both.
        assertFalse(general.isChecked());
        assertFalse(PrefStore.getInstance().getBoolean("key_notification_general", true));
        assertFalse(topics.contains("notification_general"));

        tap(settings, "key_notification_general");
        assertTrue(PrefStore.getInstance().getBoolean("key_notification_general", false));
        assertTrue(topics.contains("notification_general"));
    }
}
