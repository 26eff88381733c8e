/*
 * Tests MyRecyclerView alone on a bare Activity: setData from a JSON object with a rows array, or
 * from a message string, must give typed rows, place one ad row and notify only the ranges that
 * change. The AdsHelper, ServerList and RemoveAdsHelper singletons are reset before each test, so
 * an earlier test's instances cannot carry over. Row kinds are read back through the adapter's
 * view types less the font size rank, and layout is forced by hand before any view holder is
 * looked up.
 */
package com.hk43420.race668;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdsHelper;
import app.ads.FontSizeManager;
import app.ads.PrefStore;
import app.ads.RemoveAdsHelper;
import app.ads.ServerList;

import com.hk43420.race668.fragment.MyRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows MyRecyclerView makes of the server's data: items, the ad row, messages. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reset before any list is made, so each test starts from fresh instances.
        Singletons.reset(AdsHelper.class, ServerList.class, RemoveAdsHelper.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MyRecyclerView list() {
        // Built in code with a null attribute set rather than inflated from a layout.
        MyRecyclerView list = new MyRecyclerView(activity, null);
        activity.setContentView(list);
        return list;
    }

    private static JSONObject rows(String... texts) throws Exception {
        JSONArray rows = new JSONArray();
        for (String text : texts) {
            // An entry written as type:X becomes an object with that type and no text, any other
            // string a text row; for example type:unknown gives {"type":"unknown"}.
            rows.put(text.startsWith("type:") ? new JSONObject().put("type", text.substring(5)) : new JSONObject().put("text", text));
        }
        return new JSONObject().put("rows", rows);
    }

    /** The row type of each position: 0 empty, 1 message, 2 ad, 3 item. */
    private static List<Integer> types(MyRecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // View types are offset by the font size rank, so subtracting it gives the plain kind:
            // with rank 2, an item row reported as 5 gives 3.
            types.add(list.getAdapter().getItemViewType(i) - FontSizeManager.getRank());
        }
        return types;
    }

    private static RecyclerView.ViewHolder laidOutHolder(MyRecyclerView list, int position) {
        // with a fixed size the list applies data changes on its next frame
        shadowOf(Looper.getMainLooper()).idle();
        list.requestLayout();
        // Exact 1080 by 1920 specs give the list a real size; without a measure and layout,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theAdRowSitsAtItsPositionUnlessAdsAreRemoved() throws Exception {
        MyRecyclerView list = list();
        list.setData(rows("a", "b", "c"));
        // With three items the ad row sits at index 2, after the first two items.
        assertEquals(Arrays.asList(3, 3, 2, 3), types(list));
        // fewer rows than the ad's position: the ad comes last
        list.setData(rows("a"));
        assertEquals(Arrays.asList(3, 2), types(list));
        // The new position takes effect with the next setData.
        list.setAdViewPosition(1);
        list.setData(rows("a", "b", "c", "d"));
        assertEquals(Arrays.asList(3, 2, 3, 3, 3), types(list));

        PrefStore.getInstance().putBoolean("isRemoveAds", true);
        // The flag is stored and RemoveAdsHelper reset so a newly made list reads it afresh; only
        // the new list is checked.
        Singletons.reset(RemoveAdsHelper.class);
        MyRecyclerView adFree = list();
        adFree.setData(rows("a", "b", "c"));
        assertEquals(Arrays.asList(3, 3, 3), types(adFree));
    }

    @Test
    public void aMessageShowsWithItsAdAndAnUnknownTypeAsTheEmptyRow() throws Exception {
        MyRecyclerView list = list();
        // A plain string gives a single message row instead of items.
        list.setData("本場賽事暫無資料");
        assertEquals(Arrays.asList(1), types(list));
        View row = laidOutHolder(list, 0).itemView;
        assertEquals("本場賽事暫無資料", ((TextView) row.findViewById(R.id.textViewMessage)).getText().toString());
        ViewGroup adArea = row.findViewById(R.id.relativeLayoutAds);
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertEquals(2, adArea.getChildCount());

        list.setAdViewPosition(0);
        // An unknown type becomes the empty row, so with the ad at 0 the kinds read ad, empty,
        // item.
        list.setData(rows("type:unknown", "a"));
        assertEquals(Arrays.asList(2, 0, 3), types(list));
        assertEquals("EmptyViewHolder", laidOutHolder(list, 1).getClass().getSimpleName());
    }

    @Test
    public void aSameSizeUpdateChangesOnlyTheRowsThatDiffer() throws Exception {
        MyRecyclerView list = list();
        list.setData(rows("a", "b", "c"));
        List<String> notices = new ArrayList<>();
        // Registered after the first setData, so only the later updates' notices are recorded.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                notices.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notices.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notices.add("removed " + start + "+" + count);
            }
        });
        list.setData(rows("a", "x", "c"));
        // Same size with only row 1 different gives exactly one change of one row.
        assertEquals(Arrays.asList("changed 1+1"), notices);
        list.setData(rows("a", "x", "c", "d"));
        // A size change is reported as an insertion of all five rows (four items and the ad) from
        // 0; other notices may come with it, hence contains rather than equals.
        assertTrue(notices.contains("inserted 0+5"));
    }
}
