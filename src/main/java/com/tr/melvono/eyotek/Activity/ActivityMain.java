/*
 * Builds a screen of three swipeable tabs, each a WeeklyActivityTabFragment made with a 1-based
 * page number so that each page requests its own data set. onCreate inflates the layout, sets the
 * toolbar title and loads two header images with Glide. It then connects the adapter, the zoom-out
 * page transformer and the tab strip to the ViewPager. Finally it makes the collapsing toolbar
 * scroll away and come back on any upward scroll. Tab titles come from string resources,
 * upper-cased in the device locale.
 */
package com.tr.melvono.eyotek.Activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import java.util.Locale;

import org.json.JSONArray;

public class ActivityMain extends DrawerActivity {
    private TabPagerAdapter tabPagerAdapter;
    public ViewPager mViewPager;
    public static JSONArray targetsJsonArray = null;
    public String response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById and before the inherited toolbar, tab
        // and image views are used below.
        setContentView(R.layout.activity_with_viewpager);
        checkFlag();
        toolbarTitle.setText(getString(R.string.faaliyet) +"   ");
        acBar.setVisibility(View.VISIBLE);
        setImage();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        // Linking the tab strip to the pager keeps the selected tab and the visible page in step
        // in both directions.
        mTabLayout.setupWithViewPager(mViewPager);
        // The cast needs collapsingToolbar to sit directly inside an AppBarLayout; any other
        // parent makes it throw ClassCastException.
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
    }

    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page indexes start at 0 but the fragment takes a 1-based number, so page 0 becomes 1
            // and page 2 becomes 3.
            return WeeklyActivityTabFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // This count must match the cases handled in getPageTitle, or extra pages get a null
            // title.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.weekly).toUpperCase(l);
                case 1:
                    return getString(R.string.monthly).toUpperCase(l);
                case 2:
                    return getString(R.string.all_act).toUpperCase(l);
            }
            // Reached only for positions outside 0..2, which getCount never produces.
            return null;
        }
    }
}
