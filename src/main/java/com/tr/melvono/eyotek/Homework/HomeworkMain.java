/*
 * Shows the homework screen: a four-page swipeable tab view whose pages each load their own
 * homework list, plus a floating button that opens the homework pie chart. onCreate lays out the
 * inherited drawer views, starts a background request for chart data, and then builds the pager
 * and tabs. The chart request stores its reply in the static response field, which
 * PieChartActivity parses when it is opened with activity extra 0. The button that opens the chart
 * becomes visible only once that reply has arrived. The tab pages build their own requests from
 * the static flag, student and user fields, which they reach through this class.
 */
package com.tr.melvono.eyotek.Homework;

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
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class HomeworkMain extends DrawerActivity {

    /**
     * Written only in the chart request's onPostExecute and read by PieChartActivity. It stays
     * null until the first reply, and because it is static it holds whatever the most recent
     * HomeworkMain instance fetched.
     */
    public static String response=null;
    public static JSONArray targetsJsonArray=null;

    public ViewPager mViewPager;
    private HomeworkMain.TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        // Runs before fetchData because fetchData reads flag to decide whether the student or the
        // user account supplies the server and the query parameters.
        checkFlag();

        try {
            // Returns as soon as the request is queued, so the rest of onCreate runs before any
            // reply exists.
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        toolbarTitle.setText( getString(R.string.odev) + "   ");

        acBar.setVisibility(View.VISIBLE);

        setImage();

        // ViewPager and its adapters use support library
        // fragments, so use getSupportFragmentManager.
        mViewPager =  (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new HomeworkMain.TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Tab titles come from TabPagerAdapter.getPageTitle, and setupWithViewPager keeps tab
        // selection and page swipes in step in both directions.
        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Scroll plus enter-always lets the collapsing toolbar scroll away with the content and
        // come back as soon as the user scrolls up again.
        p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));

    }

    private int[] yData={5,10,15,30,40};
    private String[] xData={"Geldi","Gelmedi","Yapti","Yapmadi","Active"};

    public void fetchData() throws ExecutionException, InterruptedException {

        StringBuffer uri = new StringBuffer();
        if (flag==1){ //if student
            uri.append("http://").append(student.getServer()).append("/api/Parent/HomeWorkChart?")
                    .append("userNo=").append(student.getUserNo()).append("&userKey=").append(student.getPassword()).append("&sezon=").append(student.getSezon());

        }else {
            uri.append("http://").append(user.getServer()).append("/api/Parent/HomeWorkChart?")
                    .append("userNo=").append(user.getUserNo()).append("&userKey=").append(user.getPassword()).append("&sezon=").append(user.getSezon());
        }
        // log the address without the user key
        Log.d("HomeworkMainUri ",uri.substring(0, uri.indexOf("&userKey=")));

        new AsyncTask<String,Void,String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... uri) {
                // Runs off the main thread, and uri[0] is the single string passed to execute
                // below.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // checkForError receives the raw reply and the application context, and
                // PieChartActivity later parses its result as a JSON array.
                response = ConstantValues.checkForError(s,getApplicationContext());

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();
                fabNewMessage.setLayoutParams(params);
                // The button is shown only here, after response has been assigned, so the chart
                // can't be opened before chart data exists.
                fabNewMessage.setVisibility(View.VISIBLE);
                fabNewMessage.setBackgroundTintList(getResources().getColorStateList(R.color.fab_color_userlist));
                fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher2));
                fabNewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent pieIntent = new Intent(HomeworkMain.this,PieChartActivity.class);
                        // Extra 0 under the key activity selects the homework branch of
                        // PieChartActivity.fetchData, which reads HomeworkMain.response.
                        pieIntent.putExtra("activity",0);
                        startActivity(pieIntent);
                        HomeworkMain.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                    }
                });

            }
        }.execute(uri.toString());
    }

    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    /**
     * Supplies four TodayTabFragment pages. As a state pager adapter it may destroy pages far from
     * the current one and rebuild them from their arguments, and each rebuild fetches that page's
     * list again.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a TodayTabFragment, which loads its own data for the page.
            return TodayTabFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {

            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 returns null, and getCount keeps positions inside that
            // range.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.hwtitle_section1).toUpperCase();
                    break;
                case 1:
                    title = getString(R.string.one_week).toUpperCase();
                    break;
                case 2:
                    title = getString(R.string.hwtitle_section3).toUpperCase();
                    break;
                case 3:
                    title = getString(R.string.all_hw).toUpperCase();
                    break;
            }

            return title;
        }




    }
}
