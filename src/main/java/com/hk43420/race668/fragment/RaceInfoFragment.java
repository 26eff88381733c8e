/*
 * A race tab that shows each runner from the raceinfo API as one MyTextView built from segments:
 * number and horse, then draw, weight and rating, then after a line break jockey, trainer, gear
 * and recent form. The horse, jockey and trainer segments carry link targets, and a tapped link's
 * URI is split back into its scheme and id to open the matching detail.
 */
package com.hk43420.race668.fragment;

import app.ads.FontSizeManager;
import app.base.BaseActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.hk43420.race668.R;
import com.hk43420.race668.views.MyTextView;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * 排位表: each row is a runner. Its horse, jockey and trainer are links whose URI scheme names
 * the detail (COLOUR, JOCKEY, TRAINER) and whose rest is the id.
 */
public class RaceInfoFragment extends RowsFragment {

    public static Fragment newInstance(int position) {
        RaceInfoFragment fragment = new RaceInfoFragment();
        fragment.setArguments(arguments(position, "排位表", "raceinfo.ashx?RACEID&TIMESTAMP"));
        return fragment;
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new RaceInfoViewHolder(inflater.inflate(R.layout.item_raceinfo, parent, false));
    }

    private static MyTextView.LinkTarget link(String detail, String id) {
        try {
            // The detail name becomes the scheme and the id becomes the scheme-specific part:
            // link("JOCKEY", "123") gives JOCKEY:123, which the click listener splits back into
            // "JOCKEY" and "123".
            return new MyTextView.LinkTarget(new URI(detail, id, null), R.color.link);
        } catch (URISyntaxException e) {
            // An empty id fails here, because a URI needs a scheme-specific part, so that segment
            // gets a null target.
            return null;
        }
    }

    private class RaceInfoViewHolder extends MyRecyclerView.JsonViewHolder {
        private final MyTextView textView;

        RaceInfoViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textViewRaceInfo);
            FontSizeManager.applyTextSize(textView);
            FontSizeManager.applyPadding(textView);
            textView.setOnLinkClickListener(uri -> BaseActivity.openDetailFor(getActivity(), uri.getScheme(), uri.getSchemeSpecificPart()));
        }

        @Override
        public void bind(int position, JSONObject row) {
            // Cleared first because holders are recycled; without this, a runner's segments would
            // be added after those of the runner bound before.
            textView.clearSegments();
            textView.addSegment(row.optString("no"), R.color.highlightNumber, 1.2f, " ", row.optString("horse"), link("COLOUR", row.optString("horseid")), 1.2f);
            textView.addSegment("檔位 " + row.optString("draw"));
            textView.addSegment("負磅 " + row.optString("weight"));
            textView.addSegment("評分 " + row.optString("rating"));
            // A segment of its own, which starts the second line.
            textView.addSegment("\n");
            textView.addSegment("騎師 ", row.optString("jockey"), link("JOCKEY", row.optString("jockeyid")));
            textView.addSegment("練馬師 ", row.optString("trainer"), link("TRAINER", row.optString("trainerid")));
            textView.addSegment("配備 " + row.optString("gear"));
            textView.addSegment("近績 " + row.optString("last6"));
            textView.requestLayout();
        }
    }
}
