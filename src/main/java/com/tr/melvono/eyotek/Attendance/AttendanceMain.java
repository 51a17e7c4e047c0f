/*
 * Shows the attendance screen as a five-tab pager inside the shared drawer layout, and in the
 * background fetches attendance chart data that turns on a button leading to a pie chart. onCreate
 * calls checkFlag, then fetchData, which reads flag to choose between the student and user
 * credentials, and then fills the toolbar, header images and pager. Each tab is a
 * TodayAttendTabFragment that runs its own request and reads the same flag, student and user
 * through this class. The chart response is kept in the static response field once the request
 * finishes, and the button only appears at that point.
 */
package com.tr.melvono.eyotek.Attendance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.Homework.PieChartActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class AttendanceMain extends DrawerActivity {

    /**
     * Holds what checkForError returned for the latest chart request; null until the first request
     * completes, and overwritten by every later one.
     */
    public static String response;
    public static JSONArray targetsJsonArray = null;

    public ViewPager mViewPager;
    private TabPagerAdapter tabPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        // checkFlag runs before fetchData, which reads flag to pick between student and user.
        checkFlag();

        try {
            // fetchData only starts the request and returns at once; the chart button is set up
            // later on the UI thread, when the result arrives.
            fetchData();    //load Attendance data
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        toolbarTitle.setText(getString(R.string.yoklama) + "   ");
        acBar.setVisibility(View.VISIBLE);
        setImage();


        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        // The true argument makes ViewPager draw pages in reverse order while the zoom-out
        // transformer runs.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);    //This line sets the titles of every tab
        // Tab titles come from getPageTitle, and selecting a tab moves the pager, and the other
        // way round.
        mTabLayout.setupWithViewPager(mViewPager);

        //set scrolling option of collapsing toolbar
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // With SCROLL and ENTER_ALWAYS the collapsing toolbar scrolls away with the content and
        // comes back on any downward scroll, not only at the top of the list.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        //set contentScrim colour
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
    }

    /**
     * Glide loads the two header drawables into the inherited imageView and tabBg views.
     */
    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    /**
     * FragmentStatePagerAdapter keeps only saved state for pages out of view, so a tab's fragment
     * view may be rebuilt, and its request run again, when the user returns to it.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The tab index is shifted by one, so tab 0 gets position 1 and tab 4 gets position 5;
            // that number is sent as menuKod in the fragment's request.
            return TodayAttendTabFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Matches the five cases in getPageTitle, so the null fallback there is never reached
            // for a real tab.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.today_attend).toUpperCase(l);
                case 1:
                    return getString(R.string.absent_attend).toUpperCase(l);
                case 2:
                    return getString(R.string.late_attend).toUpperCase(l);
                case 3:
                    return getString(R.string.leave_attend).toUpperCase(l);
                case 4:
                    return getString(R.string.raporlu).toUpperCase(l);
            }
            return null;
        }
    }

    //Loads the attendance chart data and sets up the chart button
    public void fetchData() throws ExecutionException, InterruptedException {
        StringBuffer uri = new StringBuffer();

        // When flag is 1 the URL is built from student, otherwise from user; both go to the same
        // AttendanceChart endpoint with userNo, userKey and sezon.
        if (flag == 1) {
            uri.append("http://")
                    .append(student.getServer())
                    .append("/api/Parent/AttendanceChart?")
                    .append("userNo=")
                    .append(student.getUserNo())
                    .append("&userKey=")
                    .append(student.getPassword())
                    .append("&sezon=")
                    .append(student.getSezon());
        } else {
            uri.append("http://")
                    .append(user.getServer())
                    .append("/api/Parent/AttendanceChart?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append("&userKey=")
                    .append(user.getPassword())
                    .append("&sezon=")
                    .append(user.getSezon());
        }
        // The regex replaces everything after userKey= up to the next ampersand, so
        // userNo=7&userKey=abc&sezon=2 is logged as userNo=7&userKey=***&sezon=2.
        Log.d("AttendanceUri ", uri.toString().replaceAll("userKey=[^&]*", "userKey=***"));
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... uri) {

                // Runs off the UI thread; the URL passed to execute arrives here as uri[0].
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Runs on the UI thread once the fetch ends; the checked text is stored in the
                // static field before the button is configured.
                response = ConstantValues.checkForError(s, getApplicationContext());

                //Set visibility true and params of the FAB
                CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();
                fabNewMessage.setLayoutParams(p);
                fabNewMessage.setVisibility(View.VISIBLE);
                fabNewMessage.setBackgroundTintList(getResources().getColorStateList(R.color.fab_color_userlist));
                fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher2));
                fabNewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent carries the extra activity set to 2, and the slide animations
                        // replace the default transition.
                        Intent pieIntent = new Intent(AttendanceMain.this, PieChartActivity.class);
                        pieIntent.putExtra("activity", 2);
                        startActivity(pieIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

            }
        }.execute(uri.toString());
    }
}
