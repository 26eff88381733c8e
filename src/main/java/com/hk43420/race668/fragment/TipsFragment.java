/*
 * Shows the on-course tips tab. newInstance packs the tab's position, title and request path into
 * the fragment's arguments for RowsFragment, and a TextRowHolder draws each JSON row from its
 * "title" and "text" fields.
 */
package com.hk43420.race668.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;

/** 臨場心水: each row is a tipster and the tip. */
public class TipsFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        TipsFragment fragment = new TipsFragment();
        fragment.setArguments(arguments(position, "臨場心水", "tips.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TextRowHolder(inflater.inflate(R.layout.item_text_row, parent, false), "title", "text");
    }
}
