/*
 * Gives each app test a fresh app and a set of helpers for driving it. Before each test the listed
 * singletons, the local broadcast manager, the snackbar manager and the billing purchases are
 * reset. launch records every controller in a shared static list, and after each test the
 * after-hook pauses the ones still resumed, clears the list and waits for answers still on their
 * way. Screens must therefore be started through launch to be paused. The wait helpers poll until
 * a condition holds, and the asked helpers search the stub server's request log by path, adding a
 * leading slash before matching.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.AdsHelper;
import app.ads.BannerAdManager;
import app.ads.BannerAdmobHelper;
import app.ads.FontSizeManager;
import app.ads.InterstitialAdHelper;
import app.ads.InterstitialAdManager;
import app.ads.NativeAdHelper;
import app.ads.NativeAdManager;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.StubServerBase;

import com.android.billingclient.api.BillingClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that run the app's screens against the stub API server: the app's singletons
 * start afresh for each test, and helpers start screens, wait for what the app starts, and read
 * what the stub was asked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase extends StubServerBase {
    /**
     * Controllers started by launch in the current test or round. The list is static so the
     * after-hook sees them, and it is cleared there so each test starts with none.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Runs before each test and again from nextRound. The snackbar manager is looked up by its
     * class name rather than by a class literal.
     */
    @Before
    public void resetApp() throws Exception {
        Singletons.reset(AdsHelper.class, RemoveAdsHelper.class, BannerAdmobHelper.class, BannerAdManager.class,
                NativeAdHelper.class, NativeAdManager.class, InterstitialAdManager.class, InterstitialAdHelper.class,
                FontSizeManager.class, ImageLoader.class);
        // Screens left open by earlier tests stay registered with it: they would react to this test's broadcasts.
        Singletons.reset("mInstance", LocalBroadcastManager.class);
        // A snackbar an earlier test left up stays current, its timeout gone with that test's looper:
        // one shown now would wait behind it, weakly held, and be lost to a collection.
        Singletons.reset("snackbarManager", Class.forName("com.google.android.material.snackbar.SnackbarManager"));
        // Purchases start empty, so a purchase set by an earlier test does not reach this one.
        BillingClient.setPurchasesForTest(Collections.emptyList());
    }

    /**
     * Marks the terms stored under accepted_terms_1 as accepted in PrefStore. Call it before
     * launching a screen that checks them.
     */
    static void acceptTerms() {
        PrefStore.getInstance().putBoolean("accepted_terms_1", true);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // Uses a plain explicit intent for the type, e.g. launch(ActivityCalendar.class).
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the returned
        // screen is already resumed. It is recorded so the after-hook can pause it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller;
    }

    /**
     * A screen left resumed keeps its poll timer, whose requests would reach later tests or a
     * test's next round: paused here, and the answers still on their way are let in while this
     * test's screens are there.
     */
    @After
    public void pauseScreens() throws InterruptedException {
        for (ActivityController<?> controller : launched) {
            // Screens a test has already paused or destroyed are skipped, so the after-hook does
            // not drive them backward through their lifecycle.
            if (((LifecycleOwner) controller.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
        }
        // Cleared before settling, so a nextRound call starts a list of its own.
        launched.clear();
        settle();
    }

    /**
     * A test's next round starts as a test does: the last round's screens paused first, then the
     * server and the app reset.
     */
    void nextRound() throws Exception {
        // Order matters: the last round's screens are paused and their answers let in before the
        // server and hosts are reset, so late polls land on the old state rather than the new
        // round's.
        pauseScreens();
        resetServerAndHosts();
        resetApp();
    }

    /** The next activity the app starts, waited for. */
    static Intent awaitStarted() throws InterruptedException {
        // The intent is held outside the lambda because await only receives a boolean.
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns a
        // later start.
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    static String startedName(Intent intent) {
        // Turns "no start was seen" into an assertion failure instead of a null pointer.
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    /** Whether the stub has been asked for this (a path with its query, e.g. "qodd.ashx?raceid=20261216-1&"). */
    static boolean asked(String target) {
        // The match is exact, query included: asked("calendar.ashx") is false if the request
        // carried a query.
        return server.log().stream().anyMatch(r -> r.target().equals("/" + target));
    }

    static long askedCount(String prefix) {
        // Counts by prefix, so "server.ashx" counts every request to it whatever its query.
        return server.log().stream().filter(r -> r.target().startsWith("/" + prefix)).count();
    }

    static boolean askedOn(String host, String target) {
        // The host matches by prefix, while the target must match exactly.
        return server.log().stream().anyMatch(r -> r.host().startsWith(host) && r.target().equals("/" + target));
    }

    /** Lets answers that are on their way arrive (about 300 ms). */
    static void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        // The condition turns true only after 300 ms of wall-clock time, so the wait always lasts
        // at least that long.
        await(() -> System.currentTimeMillis() - start > 300);
    }

    /**
     * Waits while drawing the screen a frame at a time: animations (the drawer's slide, the
     * header's fold) move only when the screen is drawn, which Robolectric's window never does.
     */
    static void awaitDrawn(Activity activity, BooleanSupplier done) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for every frame. The view must already
        // be laid out, because createBitmap rejects a width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        await(() -> {
            // Each poll draws before it checks, so every check sees the animation one frame
            // further on.
            root.draw(canvas);
            return done.getAsBoolean();
        });
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Turns a missing id into an assertion failure instead of a null pointer.
        assertNotNull(view);
        view.performClick();
    }
}
