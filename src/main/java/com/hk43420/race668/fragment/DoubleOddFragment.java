/*
 * A race tab that shows the double odds API's rows. Each row is bound by a holder that passes the
 * row's "horses" and "odds" strings to two custom views. It places the ad one row higher than
 * RowsFragment's default.
 */
package com.hk43420.race668.fragment;

import app.ads.PrefStore;
import app.base.BaseActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;
import com.hk43420.race668.views.MyDBLHorseView;
import com.hk43420.race668.views.MyDBLOddView;

import org.json.JSONObject;

/**
 * 孖寶: each row is the two legs' horses and the double odds grid. The grid's layout follows
 * "key_dblodd_mode" ("mode2" splits it); a horse tap opens its colour detail.
 */
public class DoubleOddFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        DoubleOddFragment fragment = new DoubleOddFragment();
        fragment.setArguments(arguments(position, "孖寶", "dblodd.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected int getAdViewPosition() {
        // Overrides RowsFragment's default of 2 and moves the ad to position 1.
        return 1;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new DoubleOddViewHolder(inflater.inflate(R.layout.item_dblodd, parent, false));
    }

    private class DoubleOddViewHolder extends MyRecyclerView.JsonViewHolder {
        private final MyDBLHorseView horseView;
        private final MyDBLOddView oddView;

        DoubleOddViewHolder(View itemView) {
            super(itemView);
            horseView = itemView.findViewById(R.id.dblHorseView);
            oddView = itemView.findViewById(R.id.dblOddView);
            // Read when the holder is made, like QOddFragment's mode; action 3 rebuilds the holders.
            oddView.setDisplayMode(PrefStore.getInstance().getString("key_dblodd_mode", "mode1").equals("mode2") ? 1 : 0);
            // getActivity is read at tap time, from the fragment that this inner holder belongs
            // to.
            horseView.setOnHorseClickListener(horseId -> BaseActivity.openDetailFor(getActivity(), "COLOUR", horseId));
        }

        @Override
        public void bind(int position, JSONObject row) {
            // Missing fields come through optString as empty strings.
            horseView.setData(row.optString("horses"));
            oddView.setData(row.optString("odds"));
        }
    }
}
