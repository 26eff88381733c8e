/*
 * Sets up a RowsFragment subclass that shows rows of this kind in MyRecyclerView. newInstance
 * packs the position, title, URL template, an API flag and a log flag into the arguments. The
 * fragment asks for the ad row at index 1, and each item row is drawn by a MyQOddView inside
 * QOddViewHolder.
 */
package com.hk43420.race668.fragment;

import com.hk43420.race668.R;

import app.ads.PrefStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.views.MyQOddView;

import org.json.JSONObject;

// ===========================
// QOddFragment
// ===========================

public class QOddFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        QOddFragment fragment = new QOddFragment();
        Bundle args = new Bundle();
        // The position is stored as a String, not as an int.
        args.putString("ARG_POSITION", String.valueOf(position));
        args.putString("ARG_TITLE", "Q賠率2");
        args.putString("ARG_URL", "qodd.ashx?RACEID&TIMESTAMP");
        args.putInt("ARG_API", 1);
        args.putBoolean("ARG_LOG", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getAdViewPosition() {
        return 1;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new QOddViewHolder(inflater.inflate(R.layout.item_qodd, parent, false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ===========================
    // QOddViewHolder
    // ===========================

    private static class QOddViewHolder extends MyRecyclerView.JsonViewHolder {
        private final MyQOddView qoddView;

        /**
         * The display mode is read once, when the holder is built: "vertical" gives mode 1 and any
         * other stored value, or none, gives 0. A later change to the preference only reaches
         * holders created after it.
         */
        public QOddViewHolder(View itemView) {
            super(itemView);
            qoddView = itemView.findViewById(R.id.qoddView);
            if (PrefStore.getInstance().getString("key_qodd_mode", "horizontal").equals("vertical")) {
                qoddView.setDisplayMode(1);
            } else {
                qoddView.setDisplayMode(0);
            }
        }

        @Override
        public void bind(int position, JSONObject row) {
            // optString gives an empty string when "title" or "data" is missing, so the view is
            // never passed null.
            qoddView.setTitle(row.optString("title"));
            qoddView.setData(row.optString("data"));
        }
    }
}
