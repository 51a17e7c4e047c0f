/*
 * Shows the meal menu one day per page: it applies the drawer layout's toolbar settings, then
 * gives a SwipeAdapter today's date and opens the pager at page OFFSET. The pager is kept in a
 * static field so that each meal page's arrow buttons can move it.
 */
package com.tr.melvono.eyotek.Meals;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;

import com.tr.melvono.eyotek.Adapters.SwipeAdapter;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MealsMainActivity extends DrawerActivity {

    /**
     * Index of the page shown first; starting at 500 leaves pages 0 to 499 below it for swiping
     * back.
     */
    public final int OFFSET = 500;
    /**
     * Static so MealsPagerFragment's left and right buttons can reach it; it holds whichever pager
     * the last created activity set.
     */
    public static ViewPager mViewPager;
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private SwipeAdapter swipeAdapter;
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        toolbarTitle.setText(getString(R.string.yemek)+"   ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The toolbar scrolls off with the content but stops once it reaches its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        mViewPager = (ViewPager) findViewById(R.id.pager);

        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(layoutParams);
        calendar=Calendar.getInstance();
        // Formatting the calendar as yyyy-MM-dd and building the DateTime from that text drops the
        // time of day, so the adapter receives a date only.
        String date=formatter.format(calendar.getTime());
        swipeAdapter = new SwipeAdapter(getSupportFragmentManager(), new DateTime(date));
        mViewPager.setAdapter(swipeAdapter);
        // start in the middle so that both earlier and later days can be swiped to
        mViewPager.setCurrentItem(OFFSET);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

    }




}
