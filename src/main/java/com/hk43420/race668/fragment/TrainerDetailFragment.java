/*
 * Opens one trainer's detail page: newInstance hands a new fragment, the "trainer" kind and the
 * trainer's id to DetailFragment's withId, and returns what withId gives back.
 */
package com.hk43420.race668.fragment;

import app.fragments.RaceFragment;

/** The detail page of a trainer (trainer.ashx). */
public class TrainerDetailFragment extends DetailFragment {

    public static RaceFragment newInstance(String id) {
        return withId(new TrainerDetailFragment(), "trainer", id);
    }
}
