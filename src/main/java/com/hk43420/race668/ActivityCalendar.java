/*
 * Shows a calendar one month per page in a ViewPager2, with a colour legend table, both built from
 * one JSON reply of calendar.ashx. onCreate wires the pager, page-change listener and arrow
 * buttons to an empty PageAdapter. onSuccess then starts loadCalendar, whose success callback
 * fills the adapter, jumps to the page from getTodayPosition and rebuilds the legend. The
 * adapter's rows list is the shared state: the listener reads it for the title and arrow states,
 * and createFragment reads it to build each month's CalendarFragment.
 */
package com.hk43420.race668;

import app.ads.AppUtils;
import app.ads.HttpHelper;
import app.ads.ToastHelper;
import app.base.BaseActivity;

import app.fragments.CalendarFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCalendar extends BaseActivity {

    private TextView titleText;
    /**
     * The arrow buttons move the pager one page; the page-change listener disables each one at its
     * end of the list.
     */
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ViewPager2 viewPager;
    /**
     * Created once in onCreate and kept for the activity's life; each load refills it rather than
     * replacing it.
     */
    private PageAdapter adapter;

    /**
     * Rebuilds the legend under tableInfos from the reply's "infos" array, placing infoCol entries
     * (default 2) in each TableRow. With infoCol 2 and five entries, new rows start at i = 0, 2
     * and 4, giving rows of 2, 2 and 1 entries.
     */
    private void populateInfos(@NonNull JSONObject obj) {
        TableLayout table = findViewById(R.id.tableInfos);
        // Existing TableRows are only emptied, not removed, so rows from an earlier load stay in
        // the table as empty rows, and the legend is blank when "infos" is absent.
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow) {
                ((ViewGroup) child).removeAllViews();
            }
        }
        JSONArray infos = obj.optJSONArray("infos");
        if (infos != null) {
            // An infoCol of 0 would make i % infoCol throw ArithmeticException.
            int infoCol = obj.optInt("infoCol", 2);
            int infoCount = infos.length();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < infoCount; i++) {
                // Because i = 0 always starts a fresh row, entries never land in the rows emptied
                // above.
                if (i % infoCol == 0) {
                    TableRow infoRow = new TableRow(this);
                    infoRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT));
                    infoRow.setPadding((int) AppUtils.dpToPx(5), (int) AppUtils.dpToPx(5), (int) AppUtils.dpToPx(5), (int) AppUtils.dpToPx(5));
                    table.addView(infoRow);
                }
                // The row being filled is the table's last child, which is the row added at the
                // start of this group.
                TableRow row = (TableRow) table.getChildAt(table.getChildCount() - 1);
                View element = getLayoutInflater().inflate(R.layout.calendar_info, row, false);
                // Color.parseColor throws IllegalArgumentException for a missing or unparsable
                // colour string, and nothing here catches it.
                element.findViewById(R.id.viewColor).setBackgroundColor(Color.parseColor(infos.optJSONObject(i).optString("color")));
                ((TextView) element.findViewById(R.id.txtTitle)).setText(infos.optJSONObject(i).optString("title"));
                row.addView(element);
            }
        }
    }

    /**
     * The progress bar shows from onStart until onFinish. Errors and server messages appear only
     * as toasts and leave the pager as it was.
     */
    private void loadCalendar() {
        HttpHelper helper = new HttpHelper();
        helper.getHttp("calendar.ashx", 3, new HttpHelper.Callback() {
            @Override
            public void onStart(String api) {
                View vw = findViewById(R.id.progressBar);
                if (vw != null) {
                    vw.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish(String api) {
                View vw = findViewById(R.id.progressBar);
                if (vw != null) {
                    vw.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String api, @NonNull JSONObject result, long timestamp) {
                adapter.setRows(result);
                if (!adapter.rows.isEmpty()) {
                    // Jumps without animation, so the pager opens on the chosen month instead of
                    // scrolling there from the first page.
                    viewPager.setCurrentItem(adapter.getTodayPosition(), false);
                }
                populateInfos(result);
            }

            @Override
            public void onNoUpdate(String api, JSONObject obj, long timestamp) {
            }

            @Override
            public void onError(String api, String error, long timestamp) {
                ToastHelper.getInstance().showToast(error);
            }

            @Override
            public void onMessage(String api, String message, JSONObject obj, long timestamp) {
                ToastHelper.getInstance().showToast(message);
            }
        });
    }

    /**
     * Holds one JSONObject per month page in server order, and positions index straight into rows.
     */
    private static class PageAdapter extends FragmentStateAdapter {
        private final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();

        public PageAdapter(FragmentActivity activity) {
            super(activity);
        }

        /**
         * Picks the start page in three steps: the first row with a nonzero "today"; else the row
         * whose year and month match the current Hong Kong date; else a clamp against the range
         * the rows cover. Returns 0 for an empty list.
         */
        public int getTodayPosition() {
            if (rows.isEmpty()) {
                return 0;
            }
            int result = 0;
            boolean found = false;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optInt("today", 0) != 0) {
                    result = i;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
                int year = (cal.get(Calendar.YEAR));
                int month = (cal.get(Calendar.MONTH) + 1);
                for (int i = 0; i < rows.size(); i++) {
                    int rowYear = rows.get(i).optInt("year");
                    int rowMonth = rows.get(i).optInt("month");
                    if ((rowYear == year) && (rowMonth == month)) {
                        result = i;
                        found = true;
                        break;
                    }
                }
                // Fallback when the current month is not in the list. If now is before the first
                // month's first day, the result is 0. If it is after the last month's last day, it
                // is the last index. Any other case, such as a gap inside the range, also gives 0.
                // With three rows and the current month after the third, the result is 2.
                if (!found) {
                    Calendar firstMonthStart = Calendar.getInstance();
                    firstMonthStart.set(rows.get(0).optInt("year"), rows.get(0).optInt("month") - 1, 1);
                    firstMonthStart.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                    Calendar lastMonthEnd = Calendar.getInstance();
                    // Finds the last day of the last month: take its 1st, add a month, stay on the
                    // 1st, then step back one day.
                    lastMonthEnd.set(rows.get(rows.size() - 1).optInt("year"), rows.get(rows.size() - 1).optInt("month") - 1, 1);
                    lastMonthEnd.add(Calendar.MONTH, 1);
                    lastMonthEnd.set(Calendar.DAY_OF_MONTH, 1);
                    lastMonthEnd.add(Calendar.DAY_OF_MONTH, -1);
                    lastMonthEnd.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
                    if (cal.compareTo(firstMonthStart) < 0) {
                        result = 0;
                    } else if (cal.compareTo(lastMonthEnd) > 0) {
                        result = rows.size() - 1;
                    } else {
                        result = 0;
                    }
                }
            }
            return result;
        }

        /**
         * Replaces the pages only when the reply carries a "rows" array; otherwise the old pages
         * stay. The old range is reported removed before each new item is reported inserted, so
         * the notifications match the adapter's count.
         */
        public void setRows(@NonNull JSONObject obj) {
            try {
                JSONArray array = obj.optJSONArray("rows");
                if (array != null) {
                    if (!rows.isEmpty()) {
                        int oldSize = rows.size();
                        rows.clear();
                        notifyItemRangeRemoved(0, oldSize);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        rows.add(array.getJSONObject(i));
                    }
                    for (int i = 0; i < rows.size(); i++) {
                        notifyItemInserted(i);
                    }
                }
            } catch (Exception e) {
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A missing year or month reads as 0 through optInt, and "days" may be null;
            // CalendarFragment receives these as they are.
            JSONObject row = rows.get(position);
            int today = row.optInt("today", 0);
            int year = row.optInt("year");
            int month = row.optInt("month");
            JSONObject days = row.optJSONObject("days");
            CalendarFragment fragment = new CalendarFragment();
            fragment.setCalendarData(today, year, month, days);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside rows.
         */
        public JSONObject getPageData(int position) {
            return rows.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        titleText = findViewById(R.id.titleText);
        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);

        adapter = new PageAdapter(this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Sets the title from the selected row and greys out each arrow at its end of the
                // list; with a single row, both arrows are disabled.
                JSONObject row = adapter.getPageData(position);
                String title = row.optInt("year") + " 年 " + row.optInt("month") + " 月";
                titleText.setText(title);
                if (position == 0) {
                    prevButton.setEnabled(false);
                    prevButton.setImageResource(R.drawable.ic_keyboard_double_arrow_left_g);
                } else {
                    prevButton.setEnabled(true);
                    prevButton.setImageResource(R.drawable.ic_keyboard_double_arrow_left_w);
                }
                if (position == (adapter.getItemCount() - 1)) {
                    nextButton.setEnabled(false);
                    nextButton.setImageResource(R.drawable.ic_keyboard_double_arrow_right_g);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setImageResource(R.drawable.ic_keyboard_double_arrow_right_w);
                }
            }
        });
        viewPager.setAdapter(adapter);

        // Steps the pager by one with a smooth scroll; a disabled button fires no click, so these
        // never step past either end.
        prevButton.setOnClickListener(view -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        });
        nextButton.setOnClickListener(view -> {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        });

        // load calendar
        proceedWhenReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess() {
        loadCalendar();
    }
}
