/*
 * A race tab that lists the dividend API's rows, each shown by a TextRowHolder with three texts;
 * fields that are blank are hidden.
 */
package com.hk43420.race668.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;

/** 派彩: each row is a pool, its winning combination and the dividend. */
public class DividendFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        DividendFragment fragment = new DividendFragment();
        fragment.setArguments(arguments(position, "派彩", "dividend.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        // The key order sets where each field goes: pool to the label, combination to the value,
        // dividend to the extra.
        return new TextRowHolder(inflater.inflate(R.layout.item_text_row, parent, false), "pool", "combination", "dividend");
    }
}
