/*
 * Creates a DetailFragment for one horse by id, with its data loaded from the colour API.
 */
package com.hk43420.race668.fragment;

import app.fragments.RaceFragment;

/** The detail page of a horse and its colours (colour.ashx). */
public class ColourDetailFragment extends DetailFragment {

    public static RaceFragment newInstance(String id) {
        return withId(new ColourDetailFragment(), "colour", id);
    }
}
