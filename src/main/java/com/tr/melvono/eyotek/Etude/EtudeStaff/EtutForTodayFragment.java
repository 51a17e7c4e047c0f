/*
 * Reuses EtudeStaffPagerFragment's day page, pinned to today by passing the device's current date
 * in yyyy-MM-dd form as the "date" argument. It also hides the left and right buttons, so the day
 * shown cannot be changed.
 */
package com.tr.melvono.eyotek.Etude.EtudeStaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tr.melvono.eyotek.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The staff home tab "Etutlerim": today's etude hours, the day page of EtudeStaffAbsentMain without its
 * day arrows; a tap opens the hour's attendance.
 */
public class EtutForTodayFragment extends EtudeStaffPagerFragment {

    public EtutForTodayFragment() {
        Bundle args = new Bundle();
        // The date is taken when the fragment object is constructed, not each time it is shown.
        args.putString("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent view must already be built before its buttons can be hidden.
        view.findViewById(R.id.leftButton).setVisibility(View.GONE);
        view.findViewById(R.id.rightButton).setVisibility(View.GONE);
        return view;
    }
}
