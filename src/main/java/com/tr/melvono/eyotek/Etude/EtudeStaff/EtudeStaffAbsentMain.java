/*
 * Hosts a date-based pager for staff etude attendance, built around one chosen day. onCreate
 * starts from the current date and calls resetDatePager. That method rebuilds
 * SwipeAdapterForEtudStaff around day and jumps to page OFFSET. Picking a date in the calendar
 * dialog replaces day and rebuilds the pager the same way. mViewPager and hours are public
 * statics, so other classes can reach them without a reference to this activity.
 */
package com.tr.melvono.eyotek.Etude.EtudeStaff;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.tr.melvono.eyotek.Adapters.SwipeAdapterForEtudStaff;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EtudeStaffAbsentMain extends DrawerActivity {
    public static ViewPager mViewPager;
    private SwipeAdapterForEtudStaff swipeAdapterForEtudStaff;

    public static String[] hours;

    /**
     * The page index the pager opens at after every reset; being far from zero leaves pages on
     * both sides of it to swipe through.
     */
    public final int OFFSET = 500;
    Calendar calendar;
    private Date day;
    /**
     * Turns day into the yyyy-MM-dd string from which resetDatePager builds a date4j DateTime.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_viewpager);

        toolbarTitle.setText(appTitle + " ");

        // Unlocking collapsing title
        final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED); //clear other scroll flags
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        // Params for activity content layout
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        // Setting params for the date picker fab and changing icon
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabCalendar.getLayoutParams();
        p.setAnchorId(R.id.appbar);
        fabCalendar.setLayoutParams(p);
        fabCalendar.setVisibility(View.VISIBLE);
        fabCalendar.setImageDrawable(getResources().getDrawable(R.drawable.calendar));

        calendar = Calendar.getInstance();
        day = calendar.getTime();
        Log.d("Day1", day.toString());
        Log.d("Day2", formatter.format(day));

        // Setting onClick listener for fab
        fabCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 999 is the only one onCreateDialog answers, with the date picker.
                // Activity.showDialog calls onCreateDialog only the first time for an id and shows
                // the same dialog again afterwards, so the picker is built once.
                showDialog(999);
            }
        });

        resetDatePager();

    }

    /**
     * Creates a fresh adapter on every call instead of updating the old one, so the pages are
     * rebuilt for the new day. The pager and its page transformer are also set again each time.
     */
    public void resetDatePager() {
        // Setting the view by default date
        String date = formatter.format(day);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        swipeAdapterForEtudStaff = new SwipeAdapterForEtudStaff(getSupportFragmentManager(), new DateTime(date));
        mViewPager.setAdapter(swipeAdapterForEtudStaff);
        mViewPager.setCurrentItem(OFFSET);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d("year ", year + "");
            // The deprecated Date constructor counts years from 1900 and months from 0. A picked
            // year Y is stored as Y - 1900 and read back as getYear() + 1900, while DatePicker's
            // zero-based monthOfYear passes straight through, giving local midnight of that day.
            day = new Date(year - 1900, monthOfYear, dayOfMonth);
            Log.d("Day7", day.toString());
            Log.d("Day8", formatter.format(day));

            resetDatePager();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {

            Log.d("Day3", day.toString());
            Log.d("Day4", formatter.format(day));
            // The values taken from day here are only logged; the picker always opens on the
            // current date read from a fresh Calendar.
            int dYear = day.getYear() + 1900;
            int dMonth = day.getMonth();
            int dDay = day.getDate();
            Log.d("Day5", dYear + " " + dMonth + " " + dDay);
            final Calendar cal = Calendar.getInstance();
            int cYear = cal.get(Calendar.YEAR);
            int cMonth = cal.get(Calendar.MONTH);
            int cDay = cal.get(Calendar.DAY_OF_MONTH);
            Log.d("Day6", cYear + " " + cMonth + " " + cDay);


            return new DatePickerDialog(this,
                    dateListener,
                    cYear, cMonth, cDay);
        }

        return null;
    }
}
