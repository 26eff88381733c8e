/*
 * Drawer fragment that lists race meetings as expandable groups, with each meeting's races as
 * children. Data loaded through RaceFragment, using the arguments set in the constructor, arrives
 * in onDataLoaded. That method pushes the "events" array into RaceListAdapter and then reconciles
 * the selection fields with getRaceId(): it picks the matching race or falls back to the first
 * one. It then tells ActivityMain either to switch to that race (selectRace) or only to refresh
 * its titles (updateRaceTitles). Child clicks go through showRaceOnMain, which also closes the
 * drawer; group clicks only expand and scroll. Most expand and scroll calls are posted 100 ms
 * after the data change.
 */
package com.hk43420.race668.fragment;

import com.hk43420.race668.R;

import app.ads.AdsHelper;
import app.ads.FontSizeManager;
import app.ads.ToastHelper;

import app.fragments.RaceFragment;

import ui.dialog.ExpandableListAdapterWrapper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.hk43420.race668.ActivityCalendar;
import com.hk43420.race668.ActivityMain;
import com.hk43420.race668.ActivitySetting;
import com.hk43420.race668.views.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDrawer extends RaceFragment {
    private FloatingGroupExpandableListView listView;
    private RaceListAdapter adapter;

    /**
     * Group (meeting) and child (race) index of the chosen race; -1 means nothing chosen yet, and
     * onDataLoaded uses that to decide whether to search for getRaceId().
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    /**
     * The single group that selectPosition keeps open; it is collapsed before another group is
     * expanded.
     */
    private int expandedGroup = -1;

    /**
     * ARG_ONRESUM_LOADDATA is false, so data is not reloaded on resume; reloadEvents is the explicit
     * reload path.
     */
    public FragmentDrawer() {
        Bundle args = new Bundle();
        args.putString("ARG_POSITION", "Drawer");
        args.putString("ARG_TITLE", "Drawer");
        args.putString("ARG_URL", "events.ashx?TIMESTAMP");
        args.putInt("ARG_API", 2);
        args.putBoolean("ARG_ONRESUM_LOADDATA", false);
        args.putBoolean("ARG_LOG", true);
        setArguments(args);
    }

    /**
     * Nothing happens when the fragment is detached from its activity.
     */
    private void backToMain() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ActivityMain) activity).closeDrawer();
        }
    }

    /**
     * Keeps at most one group expanded and then scrolls to the target row; selection fields are
     * not changed here.
     */
    private void selectPosition(int group, int child) {
        if (!listView.isGroupExpanded(group)) {
            if (expandedGroup != -1)
                listView.collapseGroup(expandedGroup);

            listView.expandGroup(group, true);
            expandedGroup = group;

            // The flat list position is selectedGroup + 1 + selectedChild, which holds only while
            // every earlier group is collapsed: group 2, child 3 gives headers 0, 1, 2 and then
            // row 6. The row is checked only if the stored race belongs to the group being opened.
            if (selectedGroup != -1 && selectedChild != -1)
                listView.setItemChecked(selectedGroup + 1 + selectedChild, selectedGroup == group);
        }

        // Child 0 scrolls to the group header instead of the first race row.
        if (child == 0)
            listView.setSelectedGroup(group);
        else
            listView.setSelectedChild(group, child, true);
    }

    /**
     * Switches the main screen to the race at the stored selection and closes the drawer; both
     * selection fields must point at an existing race.
     */
    private void showRaceOnMain() {
        backToMain();

        if (listView != null)
            listView.setItemChecked(selectedGroup + 1 + selectedChild, true);

        if (getActivity() instanceof ActivityMain) {
            JSONObject json = this.adapter.getRace(selectedGroup, selectedChild);
            // A "number" of "5" becomes "第 5 場".
            String number = "第 " + json.optString("number") + " 場";
            String title = json.optString("eventname");
            String date = json.optString("datetime");
            String info = json.optString("info");
            String raceid = json.optString("raceid");

            ((ActivityMain) getActivity()).selectRace(number, title, date, info, raceid);
        }
    }

    /**
     * Reads the same race fields as showRaceOnMain but only refreshes the main screen's titles,
     * leaving the drawer open and the checked row as it is.
     */
    private void showRaceInfo() {
        if (getActivity() instanceof ActivityMain) {
            JSONObject json = this.adapter.getRace(selectedGroup, selectedChild);
            String number = "第 " + json.optString("number") + " 場";
            String title = json.optString("eventname");
            String date = json.optString("datetime");
            String info = json.optString("info");
            String raceid = json.optString("raceid");

            ((ActivityMain) getActivity()).updateRaceTitles(number, title, date, info, raceid);
        }
    }

    /**
     * Does nothing until a race has been chosen; otherwise the stored selection is re-applied 100
     * ms later.
     */
    public void restoreSelection() {
        if (selectedGroup >= 0 && selectedChild >= 0)
            new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
    }

    public void reloadEvents() {
        loadData();
    }

    @Override
    protected void onMessageReceived(String message) {
        ToastHelper.getInstance().showToast(message);
    }

    /**
     * The adapter is refilled first, so every index search below runs against the new data.
     */
    @Override
    protected void onDataLoaded(JSONObject response) {

        adapter.setData(response);
        adapter.notifyDataSetChanged();
        // With no meetings there is no race to select.
        if (adapter.getGroupCount() == 0) return;

        // No current race id: the first race of the first meeting is chosen, and the main screen
        // switches to it.
        if (getRaceId().isEmpty()) {
            selectedGroup = 0;
            selectedChild = 0;
            selectPosition(selectedGroup, selectedChild);
            showRaceOnMain();
        } else if (selectedGroup == -1 || selectedChild == -1) {
            boolean found = false;
            for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); groupPosition++) {
                for (int childPosition = 0; childPosition < adapter.getChildrenCount(groupPosition); childPosition++) {
                    JSONObject json = adapter.getRace(groupPosition, childPosition);
                    if (json.optString("raceid").equals(getRaceId())) {
                        selectedGroup = groupPosition;
                        selectedChild = childPosition;
                        // The lambda reads the fields when it runs, so if the selection changes
                        // within the 100 ms, the newer values are used.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
                        showRaceOnMain();
                        found = true;
                        break;
                    }
                }
                // The inner break leaves only the race loop; the flag stops the meeting loop too.
                if (found) break;
            }
            // No race matches: the code falls back to the first race, and only in this fallback is
            // the next interstitial request skipped.
            if (!found) {
                selectedGroup = 0;
                selectedChild = 0;
                new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
                showRaceOnMain();
                AdsHelper.getInstance().skipNextInterstitialRequest();
            }
        } else {
            // A selection already exists, so the race now sitting at that position is read; if the
            // new data is shorter, the lookup throws, the exception is swallowed and raceid stays
            // empty.
            String currentRaceId = getRaceId();
            String raceid = "";
            try {
                JSONObject json = adapter.getRace(selectedGroup, selectedChild);
                raceid = json.optString("raceid");
            } catch (Exception ignored) {
            }

            // The stored position now holds a different race or none, for example when a meeting
            // was inserted before it and moved the race from (1,2) to (2,2); the race is then
            // searched for again by id, and a match only refreshes the titles.
            if (raceid.isEmpty() || !raceid.equals(currentRaceId)) {
                boolean found = false;
                for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); groupPosition++) {
                    for (int childPosition = 0; childPosition < adapter.getChildrenCount(groupPosition); childPosition++) {
                        JSONObject json = adapter.getRace(groupPosition, childPosition);
                        if (json.optString("raceid").equals(currentRaceId)) {
                            selectedGroup = groupPosition;
                            selectedChild = childPosition;
                            new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
                            showRaceInfo();
                            found = true;
                            break;
                        }
                    }
                    if (found) break;
                }
                // Same fallback as in the first-load branch, with a full switch of the main
                // screen.
                if (!found) {
                    selectedGroup = 0;
                    selectedChild = 0;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
                    showRaceOnMain();
                    AdsHelper.getInstance().skipNextInterstitialRequest();
                }
            } else {
                // The same race is still at the same position, so only the titles are refreshed;
                // the list is re-positioned only if that group has been collapsed.
                showRaceInfo();
                if (!listView.isGroupExpanded(selectedGroup))
                    new Handler(Looper.getMainLooper()).postDelayed(() -> selectPosition(selectedGroup, selectedChild), 100);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so any call into onDataLoaded made from the base class
        // already finds an adapter.
        this.adapter = new RaceListAdapter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);

        listView = rootView.findViewById(R.id.drawer_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(new ExpandableListAdapterWrapper(adapter));

        // Returning true consumes the click, so the default expand/collapse toggle never runs and
        // an already expanded group stays open.
        listView.setOnGroupClickListener((ExpandableListView parent, View v, int groupPosition, long id) -> {
            selectPosition(groupPosition, 0);
            return true;
        });

        // Clicking a race stores its indexes and switches the main screen to it.
        listView.setOnChildClickListener((ExpandableListView parent, View v, int groupPosition, int childPosition, long id) -> {
            selectedGroup = groupPosition;
            selectedChild = childPosition;
            showRaceOnMain();
            return true;
        });

        // Only expands and scrolls to the first meeting; the chosen race and the main screen stay
        // as they are.
        rootView.findViewById(R.id.btn_first_event).setOnClickListener(v -> selectPosition(0, 0));
        // The calendar and settings buttons open their activity and then close the drawer.
        rootView.findViewById(R.id.btn_calendar).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ActivityCalendar.class));
            backToMain();
        });

        rootView.findViewById(R.id.btn_setting).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ActivitySetting.class));
            backToMain();
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        this.logDebug("onSaveInstanceState2");
        super.onSaveInstanceState(outState);
    }

    /**
     * Backed by a list of event JSONObjects. getGroup and getChild return null and all ids are 0,
     * so callers use getEvent/getRace.
     */
    private class RaceListAdapter extends BaseExpandableListAdapter {
        /**
         * One event JSONObject per meeting, in the order of the response's "events" array.
         */
        private final List groups;

        RaceListAdapter() {
            groups = new ArrayList();
        }

        /**
         * Throws when the group index is out of range or the event has no "races" array; returns
         * null when the child index is outside that array.
         */
        JSONObject getRace(int groupPosition, int childPosition) {
            return Objects.requireNonNull(((JSONObject) groups.get(groupPosition)).optJSONArray("races")).optJSONObject(childPosition);
        }

        JSONObject getEvent(int groupPosition) {
            return ((JSONObject) groups.get(groupPosition));
        }

        /**
         * Replaces the entry in place, or appends when the index is past the end. setData then
         * drops the groups past a shorter new "events" array.
         */
        void setGroup(int groupPosition, JSONObject group) {
            if (groups.size() > groupPosition)
                groups.set(groupPosition, group);
            else
                groups.add(group);
        }

        /**
         * A null root leaves the groups unchanged; a root without "events" throws from
         * requireNonNull before anything is changed.
         */
        void setData(JSONObject root) {
            if (root != null) {
                for (int i = 0; i < Objects.requireNonNull(root.optJSONArray("events")).length(); i++)
                    setGroup(i, Objects.requireNonNull(root.optJSONArray("events")).optJSONObject(i));
                // With 5 old groups and 3 new events, indexes 0 to 2 are overwritten and then the
                // last two entries are removed.
                while (groups.size() > root.optJSONArray("events").length())
                    groups.remove(groups.size() - 1);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;

            // A recycled row is reused only if its holder was built with the current font-size
            // key; after a font size change every row is inflated again with the new sizes and
            // padding.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ChildHolder) ||
                    !((ChildHolder) convertView.getTag()).signature.equals(FontSizeManager.getSizeKey())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_race_item, parent, false);
                FontSizeManager.applyPadding(convertView);

                holder = new ChildHolder();
                holder.signature = FontSizeManager.getSizeKey();
                holder.titleView = convertView.findViewById(R.id.text_title);
                holder.titleView.setTextSize(FontSizeManager.getSubTextSize());
                holder.resultView = convertView.findViewById(R.id.text_status);
                holder.resultView.setTextSize(FontSizeManager.getSmallTextSize());
                holder.timeView = convertView.findViewById(R.id.text_time);
                holder.timeView.setTextSize(FontSizeManager.getSmallTextSize());
                holder.infoView = convertView.findViewById(R.id.text_info);
                holder.infoView.setTextSize(FontSizeManager.getSmallTextSize());

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Rows alternate backgrounds by their index within the meeting, so each meeting starts
            // with the even style.
            if (childPosition % 2 == 1)
                convertView.setBackgroundResource(R.drawable.row_background_odd);
            else
                convertView.setBackgroundResource(R.drawable.row_background_even);

            JSONObject group = getEvent(groupPosition);
            JSONObject json = getRace(groupPosition, childPosition);
            // If the event or the race is missing, the row keeps whatever content it had before.
            if (group != null && json != null) {
                holder.groupPosition = groupPosition;
                holder.childPosition = childPosition;
                holder.raceId = json.optString("raceid");
                holder.dateText = group.optString("racedate") + " - 第 " + json.optString("number") + " 場";
                holder.info = json.optString("info");

                holder.titleView.setText(String.format("第 %s 場 - %s", json.optString("number"), json.optString("eventname")));
                // Status order is finished, then running, then cancelled, otherwise blank; the
                // colour is blue only for finished races and red in every other case.
                holder.resultView.setText(json.optBoolean("isFinish") ? "結束" : json.optBoolean("isRunning") ? "開跑" : json.optBoolean("isCancel") ? "賽事取消" : "");
                try {
                    // Without an attached activity the plain Color constants are used; a failed
                    // colour lookup is ignored, and the row keeps its previous colour.
                    if (getActivity() != null)
                        holder.resultView.setTextColor(ContextCompat.getColor(getActivity(), json.optBoolean("isFinish") ? R.color.blue : R.color.red));
                    else
                        holder.resultView.setTextColor(json.optBoolean("isFinish") ? Color.BLUE : Color.RED);
                } catch (Exception ignored) {
                }
                holder.timeView.setText(json.optString("time"));
                holder.infoView.setText(json.optString("info"));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            try {
                return ((JSONObject) groups.get(groupPosition)).optInt("qty", 0);
            } catch (Exception ignored) {
                return 0;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            try {
                return groups.size();
            } catch (Exception ignored) {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;

            // Uses the same font-size-key rule as the race rows for reusing a view.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof GroupHolder) ||
                    !((GroupHolder) convertView.getTag()).signature.equals(FontSizeManager.getSizeKey())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_event_item, parent, false);
                FontSizeManager.applyPadding(convertView);

                holder = new GroupHolder();
                holder.signature = FontSizeManager.getSizeKey();
                holder.dateView = convertView.findViewById(R.id.text_group_title);
                holder.dateView.setTextSize(FontSizeManager.getSubTextSize());
                holder.infoView = convertView.findViewById(R.id.text_group_info);
                holder.infoView.setTextSize(FontSizeManager.getSmallTextSize());
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            JSONObject json = getEvent(groupPosition);
            holder.groupPosition = groupPosition;
            // The header shows "racedate - location", and the second line shows the start time and
            // the "qty" race count.
            holder.dateView.setText(String.format("%s - %s", json.optString("racedate"), json.optString("location")));
            holder.infoView.setText(String.format("時間: %s, 場數: %s", json.optString("time"), json.optString("qty")));

            return convertView;
        }

        /**
         * Every id is 0, so ids are declared unstable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Must stay true for the child click listener to be called and for race rows to be
         * checked.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        class GroupHolder {
            public int groupPosition;
            public TextView dateView;
            public TextView infoView;
            /**
             * Font-size key in effect when the view was inflated, compared on reuse.
             */
            public String signature;
        }

        class ChildHolder {
            public int groupPosition;
            public int childPosition;
            public String raceId;
            public String dateText;
            public String info;
            public TextView titleView;
            public TextView resultView;
            public TextView timeView;
            public TextView infoView;
            /**
             * Same role as GroupHolder.signature, for race rows.
             */
            public String signature;
        }
    }
}
