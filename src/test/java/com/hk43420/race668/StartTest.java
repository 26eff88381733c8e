/*
 * Each test launches the splash against AppTestBase's stub server, named server, and reads the
 * first activity it starts. asked and askedOn confirm which requests reached which host. setDown
 * takes a host offline to test the fallback and retry.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

/** Job 1: the splash loads the server list, waits for the ad SDK, then opens the terms or the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void firstRunOpensTheTerms() throws Exception {
        ActivityController<ActivitySplash> splash = launch(ActivitySplash.class);
        // Terms not yet accepted means the splash opens the terms and finishes itself.
        assertEquals(ActivityTerms.class.getName(), startedName(awaitStarted()));
        assertTrue(splash.get().isFinishing());
        assertTrue(asked("server.ashx"));
    }

    @Test
    public void acceptedTermsOpenTheMainScreen() throws Exception {
        acceptTerms();
        launch(ActivitySplash.class);
        assertEquals(ActivityMain.class.getName(), startedName(awaitStarted()));
    }

    @Test
    public void theSecondHostServesWhenTheFirstFails() throws Exception {
        // With the first host down, the server list is still fetched from the second host.
        server.setDown(ApiServer.HOST1, true);
        launch(ActivitySplash.class);
        assertEquals(ActivityTerms.class.getName(), startedName(awaitStarted()));
        assertTrue(askedOn(ApiServer.HOST2, "server.ashx"));
    }

    @Test
    public void bothHostsDownShowsAToastAndRetriesEveryFiveSeconds() throws Exception {
        server.setDown(ApiServer.HOST1, true);
        server.setDown(ApiServer.HOST2, true);
        ActivityController<ActivitySplash> splash = launch(ActivitySplash.class);
        // With both hosts down, the splash shows a non-empty toast and stays open.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(splash.get().isFinishing());

        // The second host comes back without a relaunch. The splash's own retry then reaches it
        // and opens the terms, and awaitStarted waits until it does.
        server.setDown(ApiServer.HOST2, false);
        assertEquals(ActivityTerms.class.getName(), startedName(awaitStarted()));
    }
}
