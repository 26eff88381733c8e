/*
 * Drives the terms screen through three paths: accept, close or back, and a reread after the terms
 * have been accepted. Each test checks the "accepted_terms_1" flag in PrefStore, the next activity
 * that was started, and whether the terms screen is finishing.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ads.PrefStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: the terms are read, accepted (stored, main opens) or closed (nothing stored), and reread from settings. */
public class TermsTest extends AppTestBase {

    @Test
    public void acceptStoresAndOpensMain() throws Exception {
        ActivityTerms terms = launch(ActivityTerms.class).get();
        assertTrue(((TextView) terms.findViewById(R.id.termsText)).getText().toString().contains("服務條款"));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.agreePanel).getVisibility());

        click(terms, R.id.btnAccept);
        // Accepting is what writes the flag; a freshly started test has it false, as the close
        // test relies on.
        assertTrue(PrefStore.getInstance().getBoolean("accepted_terms_1", false));
        // The next started activity recorded by Robolectric must be the main screen, and the terms
        // screen must finish behind it.
        assertEquals(ActivityMain.class.getName(), startedName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertTrue(terms.isFinishing());
    }

    @Test
    public void closeAndBackStoreNothing() throws Exception {
        ActivityTerms terms = launch(ActivityTerms.class).get();
        click(terms, R.id.btnClose);
        assertTrue(terms.isFinishing());

        ActivityTerms again = launch(ActivityTerms.class).get();
        // Back is delivered straight to onKeyUp with a key-up event for KEYCODE_BACK, not through
        // the dispatcher.
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertFalse(PrefStore.getInstance().getBoolean("accepted_terms_1", false));
        // Neither closing nor back may start any activity: the queue of started activities stays
        // empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rereadHasNoAcceptPanelAndTheUpArrowCloses() throws Exception {
        // Once the terms are accepted, the same screen opens as a reread: the accept panel is
        // gone.
        acceptTerms();
        ActivityTerms terms = launch(ActivityTerms.class).get();
        assertEquals(View.GONE, terms.findViewById(R.id.agreePanel).getVisibility());
        // clickMenuItem returns true only when the activity handles the home item.
        assertTrue(shadowOf(terms).clickMenuItem(android.R.id.home));
        assertTrue(terms.isFinishing());
    }
}
