/*
 * Shows a week timetable, or the "nobet" list when the type extra says so, as seven tabs with one
 * TimetableForDayFragment per day. onCreate wires the ViewPager and tabs and then calls fetchData,
 * which waits on HttpRequestTask with get() and stores the checked response in the static response
 * field. The fragments parse that static string when their views are created, which happens after
 * onCreate returns, so the blocking fetch guarantees the data is there first. The static type,
 * weekDays and response fields are the shared state that the fragments read.
 */
package com.tr.melvono.eyotek.TimeTable;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class TimeTableMain extends DrawerActivity {

    private TabPagerAdapter tabPagerAdapter;
    public ViewPager mViewPager;

    /**
     * Static, so these values outlive a single activity instance and are read directly by the day
     * fragments.
     */
    public static JSONArray targetsJsonArray = null;
    public static boolean isRightMenuFirstOpened;
    final SimpleDateFormat weekFormatter = new SimpleDateFormat("EEE");
    public static String response = null;
    public static String[] weekDays = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    public static String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because both the title and the request depend on it.
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_with_viewpager);
        checkFlag();
        String titleText;
        if (type.equalsIgnoreCase("nobet")) {
            titleText = getString(R.string.nobetler);
        } else {
            titleText = getString(R.string.ders_programi);
        }
        toolbarTitle.setText(titleText + "   ");
        acBar.setVisibility(View.VISIBLE);
        setImage();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Calendar numbers Sunday as 1 and Saturday as 7, so subtracting 2 puts Monday at tab 0;
        // Sunday gives -1, which becomes 6.
        int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
        // Sunday is the last tab
        if (dayWeek < 0) dayWeek += 7;

        Log.d("dayweek ", "" + dayWeek);
        mViewPager.setCurrentItem(dayWeek);

        Log.d("Studentflag ", "" + flag);

        // Static flag: the right drawer opens once and stays closed on later visits until
        // something sets the flag again.
        if (isRightMenuFirstOpened) {
            drawerLayout.openDrawer(Gravity.RIGHT);
            isRightMenuFirstOpened = false;
        }
        try {
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    public void fetchData() throws ExecutionException, InterruptedException {

        HttpRequestTask task = new HttpRequestTask();
        StringBuffer uri = new StringBuffer();
        // Three requests: flag other than 1 with user type "p" uses the Staff service with branch
        // and type; flag 1 uses the student's credentials; any other case uses the user's on the
        // Parent service.
        if (flag != 1 && user.getUserType().equalsIgnoreCase("p")) {
            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/TimeTableService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&sezon=").append(user.getSezon())
                    .append("&sube=").append(user.getSube())
                    .append("&type=").append(type);

        } else {

            if (flag == 1) {
                uri.append("http://").append(student.getServer())
                        .append("/api/Parent/TimeTableService?")
                        .append("userNo=").append(student.getUserNo())
                        .append("&userKey=").append(student.getPassword())
                        .append("&sezon=").append(student.getSezon());
            } else {
                uri.append("http://").append(user.getServer())
                        .append("/api/Parent/TimeTableService?")
                        .append("userNo=").append(user.getUserNo())
                        .append("&userKey=").append(user.getPassword())
                        .append("&sezon=").append(user.getSezon());
            }
        }

        // get() holds the calling thread until the task returns, so response is set by the time
        // onCreate ends.
        response = task.execute(uri.toString()).get();
        response = ConstantValues.checkForError(response, getApplicationContext());
        Log.d("TimetableJsonRes", response);

    }

    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }


    class TabPagerAdapter extends FragmentStatePagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {

            Calendar cal = Calendar.getInstance();
            // Inverts the tab mapping, so position 0 becomes Calendar.MONDAY (2) and EEE gives
            // that day's short name in the default locale.
            cal.set(Calendar.DAY_OF_WEEK, position + 2);
            return weekFormatter.format(cal.getTime());
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return TimetableForDayFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Seven tabs, one per weekDays key, in the same order each fragment uses to pick its
            // column.
            return weekDays.length;
        }
    }
}
