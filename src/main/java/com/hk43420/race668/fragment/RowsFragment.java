/*
 * Base of the race tabs and detail pages that show a list. arguments builds the argument bundle,
 * and onCreateView sets up the MyRecyclerView with the subclass's layout, ad position and row
 * holder. RaceFragment's hooks then feed the list: data objects arrive through onDataLoaded and
 * raw message strings through onMessageReceived. Subclasses supply only createItemHolder and, when
 * needed, their own layout or ad position; any layout they give must hold a recyclerView view.
 */
package com.hk43420.race668.fragment;

import app.ads.AppUtils;
import app.ads.FontSizeManager;

import app.fragments.RaceFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk43420.race668.R;

import org.json.JSONObject;

/**
 * A race page that shows the "rows" of its url in a MyRecyclerView (QOddFragment and the other
 * tabs, the detail pages): each subclass gives its url and the holder that binds one row.
 */
public abstract class RowsFragment extends RaceFragment {

    protected MyRecyclerView recyclerView;

    static Bundle arguments(int position, String title, String url) {
        Bundle args = new Bundle();
        // The position is stored as a string; ARG_API is always 1 and logging is always on for
        // these pages.
        args.putString("ARG_POSITION", String.valueOf(position));
        args.putString("ARG_TITLE", title);
        args.putString("ARG_URL", url);
        args.putInt("ARG_API", 1);
        args.putBoolean("ARG_LOG", true);
        return args;
    }

    protected abstract MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    protected int getLayoutId() {
        return R.layout.fragment_race_page;
    }

    protected int getAdViewPosition() {
        // The row index handed to MyRecyclerView.setAdViewPosition; DoubleOddFragment uses 1.
        return 2;
    }

    @Override
    protected void onRaceReset() {
        // On a race change the list is cleared back to its single empty row.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.showEmptyState();
        }
    }

    @Override
    protected void onMessageReceived(String message) {
        if (recyclerView != null) {
            // The message string goes to setData as it is, with no parsing here.
            recyclerView.setData(message);
        }
    }

    @Override
    protected void onRefreshData() {
        if (recyclerView != null) {
            // The list goes back to one empty row before updateStamp is cleared and loadData runs.
            recyclerView.resetAdapter();
        }
        updateStamp = "";
        loadData();
    }

    @Override
    protected void onDataLoaded(JSONObject data) {
        if (recyclerView != null) {
            recyclerView.setData(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment adds the returned root itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        // The status view is looked up and shown only in debug builds.
        if (AppUtils.isDebugBuild()) {
            statusView = root.findViewById(R.id.textViewResponseInfo);
            statusView.setVisibility(TextView.VISIBLE);
        }
        recyclerView = root.findViewById(R.id.recyclerView);
        // The simple name with every "Fragment" removed, then prefixed again: DividendFragment
        // gives "FragmentDividend".
        recyclerView.setFragmentTag("Fragment" + getClass().getSimpleName().replace("Fragment", ""));
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setAdViewPosition(getAdViewPosition());
        // Each holder is inflated through createItemHolder from the list's own context.
        recyclerView.setItemViewHolder(parent -> createItemHolder(LayoutInflater.from(parent.getContext()), parent));
        return root;
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            // Ads are detached and rows dropped before the fragment is destroyed.
            recyclerView.clearRows();
        }
        super.onDestroy();
    }

    /** A row of up to three texts: a label, a value and an extra. */
    static class TextRowHolder extends MyRecyclerView.JsonViewHolder {
        final TextView label;
        final TextView value;
        final TextView extra;
        private final String[] keys;

        TextRowHolder(View itemView, String... keys) {
            super(itemView);
            this.keys = keys;
            label = itemView.findViewById(R.id.textViewLabel);
            value = itemView.findViewById(R.id.textViewValue);
            extra = itemView.findViewById(R.id.textViewExtra);
            // Sizes and padding are applied once, when the holder is made, and not on each bind.
            for (TextView view : new TextView[]{label, value, extra}) {
                FontSizeManager.applyTextSize(view);
                FontSizeManager.applyPadding(view);
            }
        }

        @Override
        public void bind(int position, JSONObject row) {
            TextView[] views = {label, value, extra};
            for (int i = 0; i < views.length; i++) {
                // Keys map in order to label, value and extra. A holder with two keys leaves the
                // extra empty, and a key missing from the row also gives an empty text.
                String text = i < keys.length ? row.optString(keys[i]) : "";
                views[i].setText(text);
                // Empty texts are hidden, so a row with no extra takes no space for it.
                views[i].setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
