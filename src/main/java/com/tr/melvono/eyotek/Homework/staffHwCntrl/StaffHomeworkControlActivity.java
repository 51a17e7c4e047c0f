/*
 * Shows a two-tab homework-control screen. On creation it styles the drawer's toolbar and header
 * images, anchors the calendar button to the tab strip, and starts a background request for the
 * homework-control data. When the response arrives it is passed through
 * ConstantValues.checkForError and kept in the static res field. Only then are the adapter, page
 * transformer and tab layout attached to the pager, so the tab fragments are created after res
 * already holds the response. Each tab is a StaffHWControlFragment built from its position, and
 * its title comes from a string resource in upper case.
 */
package com.tr.melvono.eyotek.Homework.staffHwCntrl;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.Locale;

public class StaffHomeworkControlActivity extends DrawerActivity {

    /**
     * Public and static, so it is reachable from other classes without a reference to this
     * activity; it stays null until the first request finishes.
     */
    public static String res;
    public ViewPager mViewPager;
    ProgressDialog dialog;
    private TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        getIntent();

        toolbarTitle.setText(getString(R.string.homework_control) + " ");
        acBar.setVisibility(View.VISIBLE);

        setImage();

        // Anchoring the calendar button to the tab strip makes the CoordinatorLayout place and
        // move it with the tabs instead of the screen.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabCalendar.getLayoutParams();
        p.setAnchorId(R.id.detail_tabs);
        fabCalendar.setLayoutParams(p);

        fabCalendar.setVisibility(View.VISIBLE);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter is created here but given to the pager only in onPostExecute, so no page
        // exists before the data arrives.
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        fetchData();

        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
    }


    private void setImage() {

        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    /**
     * Builds the request URL from the logged-in user's fields and runs it off the main thread; the
     * dialog blocks the screen until the response is handled.
     */
    public void fetchData() {

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        // Touches outside the dialog do not cancel it, so the dialog stays up until onPostExecute
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        StringBuilder uri = new StringBuilder();
        uri
                .append("http://").append(user.getServer()).append("/api/Staff/GetHomeworkControlService?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("sezon=").append(user.getSezon()).append("&")
                .append("sube=").append(user.getSube());

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // res must be set before the adapter is attached below, because the pager starts
                // creating fragments as soon as it has an adapter.
                res = ConstantValues.checkForError(s, getApplicationContext());
                dialog.dismiss();
                mViewPager.setAdapter(tabPagerAdapter);
                mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
                // Tabs are first filled from the adapter's titles, then linked to the pager so
                // that swiping and tab taps stay in step.
                mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            }
        }.execute(uri.toString());
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each requested position; FragmentStatePagerAdapter can
            // destroy pages that are off screen and request them again later.
            return StaffHWControlFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the two cases handled in getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Only positions 0 and 1 get a title; any other position returns null, which cannot
            // occur while getCount returns 2.
            String string = null;
            switch (position) {
                case 0:
                    string = getString(R.string.all_hw).toUpperCase(l);
                    break;
                case 1:
                    string = getString(R.string.late_hw).toUpperCase(l);
                    break;

            }
            return string;
        }
    }
}
