/*
 * Pages fragments by date through a FragmentStatePagerAdapter with a fixed 1000 pages. Each page
 * gets a fresh fragment from newFragment, with its date passed as the "date" argument string.
 * inDate and OFFSET are shared state: inDate is the date of page OFFSET, and each getItem call
 * moves both to the requested position, so each page's date comes from its distance to the
 * previous request. Subclasses change the fragment type by overriding newFragment.
 */
package com.tr.melvono.eyotek.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.tr.melvono.eyotek.Meals.MealsPagerFragment;

import hirondelle.date4j.DateTime;

public class SwipeAdapter extends FragmentStatePagerAdapter {


    public DateTime inDate;

    private final int SIZE = 1000;
    /**
     * Starts at 500, the middle of SIZE, so the first request for page 500 gets inDate unchanged.
     */
    private int OFFSET = 500;

    /**
     * This constructor leaves inDate null, and every branch of getItem uses inDate. The public
     * field must therefore be assigned before the first page is requested.
     */
    public SwipeAdapter(FragmentManager fm) {
        super(fm);
    }

    public SwipeAdapter(FragmentManager fm, DateTime inDate) {
        super(fm);
        this.inDate = inDate;
    }


    // Create a new fragment
    public Fragment newFragment() {
        return new MealsPagerFragment();
    }

    @Override
    public Fragment getItem(final int position) {

        Fragment fragment = newFragment();
        Bundle bundle = new Bundle();

        // With OFFSET 500 and inDate D, getItem(503) gives i = 3, inDate D+3 and OFFSET 503. A
        // following getItem(501) gives i = -2, inDate D+1 and OFFSET 501.
        int i = position - OFFSET;
        if (i > 0) {
            inDate = inDate.plusDays(i);
            Log.d("PosDiffDateRight ", position + " " + OFFSET + "  " + i + "  " + inDate.toString());
            bundle.putString("date", inDate.toString());
            fragment.setArguments(bundle);
        } else if (i < 0) {
            inDate = inDate.minusDays(-i);
            Log.d("PosDiffDateLeft ", position + " " + OFFSET + "  " + i + "  " + inDate.toString());
            bundle.putString("date", inDate.toString());
            fragment.setArguments(bundle);

        } else {
            Log.d("PosDiffDateInplace ", position + " " + OFFSET + "  " + i + "  " + inDate.toString());
            bundle.putString("date", inDate.toString());
            fragment.setArguments(bundle);
        }
        // OFFSET + (position - OFFSET) equals position, which keeps inDate as the date of page
        // OFFSET for the next call.
        OFFSET += i;
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return SIZE;
    }
}
