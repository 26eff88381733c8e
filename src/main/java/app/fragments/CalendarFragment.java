/*
 * Holds one month of calendar data for a MyCalendarMonthView and pushes it to the view once both
 * exist, whichever arrives first. The values are kept in fields guarded by hasData and written to
 * the saved-state bundle, with days stored as JSON text. onViewStateRestored parses them back
 * after onCreateView has already built the view, so the restored month can be pushed straight
 * away.
 */
package app.fragments;

import com.hk43420.race668.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.views.MyCalendarMonthView;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    MyCalendarMonthView calendarView;

    /**
     * This is set only by setCalendarData or by a successful restore. It guards the save and the
     * push, because until then the int fields are 0 and days is null.
     */
    boolean hasData = false;
    int today;
    int year;
    int month;
    JSONObject days;

    /**
     * Data may arrive before the view exists; it is stored and applied in onCreateView. days must not
     * be null, because onSaveInstanceState calls toString on it.
     */
    public void setCalendarData(int today, int year, int month, JSONObject days) {
        this.today = today;
        hasData = true;
        this.year = year;
        this.month = month;
        this.days = days;

        if (calendarView != null)
            calendarView.setMonthData(today, year, month, days);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calendar_month, container, false);

        calendarView = view.findViewById(R.id.calendarMonthView);

        // Applies data that setCalendarData stored while calendarView was still null.
        if (hasData)
            calendarView.setMonthData(today, year, month, days);

        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when there is no data, so a restore finds no "hasData" key and leaves
        // the fields alone.
        if (hasData) {
            outState.putBoolean("hasData", true);
            outState.putInt("today", today);
            outState.putInt("year", year);
            outState.putInt("month", month);
            outState.putString("days", days.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the key's presence is checked, not its value.
            if (savedInstanceState.containsKey("hasData")) {
                this.hasData = true;
                this.today = savedInstanceState.getInt("today");
                this.year = savedInstanceState.getInt("year");
                this.month = savedInstanceState.getInt("month");
                try {
                    this.days = new JSONObject(savedInstanceState.getString("days"));
                    // The view was made in onCreateView, before this restore.
                    if (calendarView != null)
                        calendarView.setMonthData(today, year, month, days);
                } catch (JSONException e) {
                    // If the days text cannot be parsed, everything returns to the no-data state,
                    // so a later save skips the block and never calls toString on a null days.
                    this.hasData = false;
                    this.today = 0;
                    this.year = 0;
                    this.month = 0;
                    this.days = null;
                }

            }
        }
    }

}
