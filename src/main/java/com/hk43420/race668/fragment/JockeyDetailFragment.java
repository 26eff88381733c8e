package com.hk43420.race668.fragment;

import app.fragments.RaceFragment;

/** The detail page of a jockey (jockey.ashx). */
public class JockeyDetailFragment extends DetailFragment {

    public static RaceFragment newInstance(String id) {
        return withId(new JockeyDetailFragment(), "jockey", id);
    }
}
