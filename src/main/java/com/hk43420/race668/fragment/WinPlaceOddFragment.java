/*
 * Shows the win and place odds tab. newInstance stores the tab's position, title and request path
 * as arguments for RowsFragment, which calls createItemHolder for each row view and binds every
 * JSON row to a WinPlaceOddViewHolder. The holder sets the horse number and name as text and
 * passes the whole row to a MyWPOddView, which draws the odds.
 */
package com.hk43420.race668.fragment;

import app.ads.FontSizeManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;
import com.hk43420.race668.views.MyWPOddView;

import org.json.JSONObject;

/** WP賠率: each row is a horse with its win and place odds. */
public class WinPlaceOddFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        WinPlaceOddFragment fragment = new WinPlaceOddFragment();
        fragment.setArguments(arguments(position, "WP賠率", "wpodd.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new WinPlaceOddViewHolder(inflater.inflate(R.layout.item_wpodd, parent, false));
    }

    /**
     * Holds one row's views, looked up once when the row view is made, so bind only sets data on
     * them.
     */
    private static class WinPlaceOddViewHolder extends MyRecyclerView.JsonViewHolder {
        private final TextView numberView;
        private final TextView nameView;
        private final MyWPOddView wpOddView;

        WinPlaceOddViewHolder(View itemView) {
            super(itemView);
            // Padding and text size follow FontSizeManager and are applied once at creation; bind
            // never touches them, so a recycled row keeps them.
            FontSizeManager.applyPadding(itemView);
            numberView = itemView.findViewById(R.id.textViewNo);
            nameView = itemView.findViewById(R.id.textViewName);
            FontSizeManager.applyTextSize(numberView);
            FontSizeManager.applyTextSize(nameView);
            wpOddView = itemView.findViewById(R.id.wpOddView);
        }

        @Override
        public void bind(int position, JSONObject row) {
            // optString gives an empty string when "no" or "name" is missing, so a partial row
            // shows blanks rather than throwing.
            numberView.setText(row.optString("no"));
            nameView.setText(row.optString("name"));
            wpOddView.setData(row);
        }
    }
}
