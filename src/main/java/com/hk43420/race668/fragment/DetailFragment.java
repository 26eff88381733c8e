/*
 * Base of the detail pages. withId puts the id into the page url, onCreateView finds the colours
 * image in fragment_detail, and onDataLoaded fills the action bar and the image before
 * RowsFragment's code binds the rows.
 */
package com.hk43420.race668.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk43420.race668.ActivityDetail;
import com.hk43420.race668.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * The page ActivityDetail shows for a colour (horse), jockey or trainer: its title and subtitle
 * go to the action bar, an "image" (the horse's colours) is loaded through ImageLoader, and the
 * rows are label and value pairs. ActivityDetail's timer loads it.
 */
abstract class DetailFragment extends RowsFragment {

    private ImageView imageView;

    static <T extends DetailFragment> T withId(T fragment, String api, String id) {
        // The id is URL-encoded, so the id "A 1" gives "colour.ashx?id=A%201&TIMESTAMP"; the
        // position is always 0.
        Bundle args = arguments(0, api, api + ".ashx?id=" + Uri.encode(id) + "&TIMESTAMP");
        args.putBoolean("ARG_ONRESUM_LOADDATA", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        imageView = root.findViewById(R.id.imageViewColours);
        return root;
    }

    @Override
    protected void onDataLoaded(JSONObject data) {
        if (getActivity() instanceof ActivityDetail) {
            ((ActivityDetail) getActivity()).setActionBarTitle(data.optString("title"));
            ((ActivityDetail) getActivity()).setActionBarSubtitle(data.optString("subtitle"));
        }
        // With no image in the data, the image view stays as the layout left it; only this line
        // ever makes it visible.
        if (imageView != null && !data.optString("image").isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.optString("image"), imageView);
        }
        // Called last, so the rows are bound after the header has been filled.
        super.onDataLoaded(data);
    }

    @Override
    protected MyRecyclerView.JsonViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        // Only two keys are given, so each row's third text stays hidden.
        return new TextRowHolder(inflater.inflate(R.layout.item_text_row, parent, false), "title", "text");
    }
}
