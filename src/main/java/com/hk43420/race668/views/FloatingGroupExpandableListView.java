/*
 * Adds nothing to ExpandableListView. Its one constructor, taking the attributes from XML, lets a
 * layout name this view and passes them straight to the base class.
 */
package com.hk43420.race668.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The drawer's list of meetings (groups) and races (children). It takes its adapter wrapped in an
 * ExpandableListAdapterWrapper, which records which groups are expanded.
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
