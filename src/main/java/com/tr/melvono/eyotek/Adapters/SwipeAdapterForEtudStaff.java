/*
 * Uses the same date-based paging as SwipeAdapter, but each page is an EtudeStaffPagerFragment,
 * because the base getItem gets its fragment through the overridden newFragment.
 */
package com.tr.melvono.eyotek.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tr.melvono.eyotek.Etude.EtudeStaff.EtudeStaffPagerFragment;

import hirondelle.date4j.DateTime;

public class SwipeAdapterForEtudStaff extends SwipeAdapter {

    public SwipeAdapterForEtudStaff(FragmentManager fm) {
        super(fm);
    }

    public SwipeAdapterForEtudStaff(FragmentManager fm, DateTime inDate) {
        super(fm,inDate);
    }



    // Create a new fragment
    @Override
    public Fragment newFragment() {
        return new EtudeStaffPagerFragment();
    }

}
