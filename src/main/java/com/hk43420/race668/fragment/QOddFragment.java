package com.hk43420.race668.fragment;

import com.hk43420.race668.R;

import app.ads.AppUtils;
import app.ads.PrefStore;

import app.fragments.RaceFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.views.MyQOddView;

import org.json.JSONObject;

// ===========================
// QOddFragment
// ===========================

public class QOddFragment extends RaceFragment {

    public static Fragment newInstance(int position) {
        QOddFragment fragment = new QOddFragment();
        Bundle args = new Bundle();
        // The position is stored as a string, not an int.
        args.putString("ARG_POSITION", String.valueOf(position));
        args.putString("ARG_TITLE", "Q賠率2");
        args.putString("ARG_URL", "qodd.ashx?RACEID&TIMESTAMP");
        args.putInt("ARG_API", 1);
        args.putBoolean("ARG_LOG", true);
        fragment.setArguments(args);
        return fragment;
    }

    private MyRecyclerView recyclerView;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_race_page, container, false);
        // The status view is looked up and shown only in debug builds.
        if (AppUtils.isDebugBuild()) {
            statusView = root.findViewById(R.id.textViewResponseInfo);
            statusView.setVisibility(TextView.VISIBLE);
        }
        recyclerView = (MyRecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setFragmentTag("FragmentQOdd");
        recyclerView.setVerticalScrollBarEnabled(false);
        // With 1, the ad row sits second, after the first data row.
        recyclerView.setAdViewPosition(1);
        // Only item rows get the odds holder. Header, custom and footer rows fall back to the
        // plain layout.
        recyclerView.setItemViewHolder(container2 ->
            new QOddViewHolder(LayoutInflater.from(container2.getContext()).inflate(R.layout.item_qodd, container2, false))
        );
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

    // ===========================
    // QOddViewHolder
    // ===========================

    private static class QOddViewHolder extends MyRecyclerView.JsonViewHolder {
        private final MyQOddView qoddView;

        public QOddViewHolder(View itemView) {
            super(itemView);
            LinearLayout layoutContainer = itemView.findViewById(R.id.layoutContainer);
            qoddView = itemView.findViewById(R.id.qoddView);
            // The display mode is read once, when the holder is created. Only "vertical" selects
            // mode 1, and any other stored value selects 0. A changed preference reaches only
            // newly created holders.
            if (PrefStore.getInstance().getString2("key_qodd_mode", "horizontal").equals("vertical")) {
                qoddView.setDisplayMode(1);
            } else {
                qoddView.setDisplayMode(0);
            }
        }

        @Override
        public void bind(int position, JSONObject row) {
            // A missing title or data field becomes an empty string.
            qoddView.setTitle(row.optString("title"));
            qoddView.setData(row.optString("data"));
        }
    }
}
