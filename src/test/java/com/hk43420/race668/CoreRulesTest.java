/*
 * Checks three building blocks directly, without the stub server or the base class. PrefStore
 * keeps keys and values encoded in the default shared preferences and reads them back.
 * FontSizeManager maps a size key to a rank, text sizes, a label and icons, falling back to
 * medium. GzipCodec round-trips text and rejects input that is not gzip.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.ads.FontSizeManager;
import app.ads.GzipCodec;
import app.ads.PrefStore;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the app's core parts rest on: stored preferences, font sizes, gzip. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void prefStoreWritesEncodedAndReadsBack() {
        PrefStore store = PrefStore.getInstance();
        store.putBoolean("key_keep_screen_on", true);
        store.putString("key_font_size", "large");

        SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // Neither the key nor the value appears in plain form in the raw preferences, so reads
        // must go through PrefStore.
        assertFalse(raw.contains("key_font_size"));
        assertFalse(raw.getAll().values().toString().contains("large"));

        assertTrue(store.getBoolean("key_keep_screen_on", false));
        assertEquals("large", store.getString("key_font_size", "medium"));
        assertTrue(store.hasKey("key_font_size"));

        store.remove("key_font_size");
        assertFalse(store.hasKey("key_font_size"));
        // an absent string reads as the caller's default
        assertEquals("medium", store.getString("key_font_size", "medium"));
        // A missing boolean returns whichever default is passed in.
        assertTrue(store.getBoolean("key_absent", true));
        assertFalse(store.getBoolean("key_absent", false));
    }

    @Test
    public void fontSizeFallsBackToMediumAndChangesSizes() {
        PrefStore.getInstance().putString("key_font_size", "huge");
        // Constructing the manager checks the stored key and replaces an unknown one such as huge
        // with medium in the store.
        new FontSizeManager();
        assertEquals("medium", PrefStore.getInstance().getString("key_font_size", ""));

        // setFontSize with an unknown key also leaves medium in place.
        FontSizeManager.setFontSize("huge");
        assertEquals("medium", FontSizeManager.getSizeKey());
        // The rank runs opposite to the size: 200 for medium, 100 for large.
        assertEquals(200, FontSizeManager.getRank());
        assertEquals(17, FontSizeManager.getSubTextSize());

        FontSizeManager.setFontSize("large");
        assertEquals(100, FontSizeManager.getRank());
        assertEquals(23, FontSizeManager.getTextSize());
        assertEquals(20, FontSizeManager.getSubTextSize());
        assertEquals("大", FontSizeManager.getLabel());
        // For large, ic_trophy_gold resolves to ic_trophy_gold_48dp, and a name with no matching
        // drawable resolves to ic_default.
        assertEquals(R.drawable.ic_trophy_gold_48dp, FontSizeManager.getIconResId(MyApplication.getAppContext(), "ic_trophy_gold"));
        assertEquals(R.drawable.ic_default, FontSizeManager.getIconResId(MyApplication.getAppContext(), "ic_unknown"));
        assertEquals("large", PrefStore.getInstance().getString("key_font_size", ""));
        // Restored to medium because the choice is stored and read again by later code in the same
        // run.
        FontSizeManager.setFontSize("medium");
    }

    @Test
    public void gzipRoundTripAndNonGzipError() throws IOException {
        // Chinese text mixed with numbers checks that characters outside ASCII survive the round
        // trip.
        String text = "{\"race\":\"沙田 第1場\",\"odds\":[1.5,2.25]}";
        String packed = GzipCodec.compress(text);
        assertNotEquals(text, packed);
        assertEquals(text, GzipCodec.decompress(packed));
        // A readable string that is not gzip data makes decompress throw IOException.
        assertThrows(IOException.class, () -> GzipCodec.decompress("bm90IGd6aXA="));
    }
}
