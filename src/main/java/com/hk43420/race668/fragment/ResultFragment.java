/*
 * A race tab that shows the result API's rows, one place each. The whole row goes to MyPlaceView,
 * and the number, name, jockey and finish time are set as texts. Text sizes and padding come from
 * FontSizeManager when a holder is made, so a size change shows only in holders created after it.
 */
package com.hk43420.race668.fragment;

import app.ads.FontSizeManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;
import com.hk43420.race668.views.MyPlaceView;

import org.json.JSONObject;

/** 賽果: each row is a place with the horse's number, name, jockey and time. */
public class ResultFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(arguments(position, "賽果", "result.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ResultViewHolder(inflater.inflate(R.layout.item_result, parent, false));
    }

    /**
     * Static because, unlike the other tabs' holders, it needs nothing from the fragment.
     */
    private static class ResultViewHolder extends MyRecyclerView.JsonViewHolder {
        private final MyPlaceView placeView;
        private final TextView numberView;
        private final TextView nameView;
        private final TextView infoView;

        ResultViewHolder(View itemView) {
            super(itemView);
            FontSizeManager.applyPadding(itemView);
            placeView = itemView.findViewById(R.id.placeView);
            numberView = itemView.findViewById(R.id.textViewNo);
            nameView = itemView.findViewById(R.id.textViewName);
            infoView = itemView.findViewById(R.id.textViewInfo);
            FontSizeManager.applyTextSize(numberView);
            FontSizeManager.applyTextSize(nameView);
            // The info line uses the smaller size instead of applyTextSize.
            infoView.setTextSize(FontSizeManager.getSmallTextSize());
        }

        @Override
        public void bind(int position, JSONObject row) {
            placeView.setData(row);
            numberView.setText(row.optString("no"));
            nameView.setText(row.optString("name"));
            // Trimmed so that a missing part leaves no spaces: jockey "A" with no time gives "A",
            // and no jockey with time "1:10" gives "1:10".
            infoView.setText(String.format("%s  %s", row.optString("jockey"), row.optString("finishtime")).trim());
        }
    }
}
