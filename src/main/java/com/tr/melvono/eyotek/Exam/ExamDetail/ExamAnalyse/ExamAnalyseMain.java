/*
 * Shows the exam analysis screen as a two-page tabbed pager inside the DrawerActivity shell.
 * onCreate reads the selected course index from the intent into the static position field, and
 * ExamQuAnalyseFragment reads that field to pick its course code. Tab titles come from the static
 * tabArray, which onCreate loads from a string-array resource. fetchData can instead fill tabArray
 * with the distinct exam type names returned by the exam service. The inner adapter creates one
 * fragment per page and takes its titles from the last two entries of tabArray.
 */
package com.tr.melvono.eyotek.Exam.ExamDetail.ExamAnalyse;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamAnalyseMain extends DrawerActivity {

    /**
     * Intent extra key for the course index that is copied into position.
     */
    public static final String POSITION = "position";

    private TabPagerAdapter tabPagerAdapter;
    public ViewPager mViewPager;

    /**
     * Static so the page fragments can read it without a reference to this activity; it keeps its
     * value across launches of this screen.
     */
    public static int position = 0;

    /**
     * Page titles; getPageTitle reads only the last two entries, so the array must hold at least
     * two.
     */
    public static String[] tabArray;

    /**
     * Holds the last body fetched by fetchData after it has passed through
     * ConstantValues.checkForError.
     */
    public static String response = null;
    public static JSONArray targetsJsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        checkFlag();

        Intent intent = getIntent();
        // The default is the current static value, so a launch without the extra keeps the index
        // from the previous launch instead of resetting to 0.
        position = intent.getIntExtra(POSITION, position);
        toolbarTitle.setText(getString(R.string.exam_analyze) + "  ");
        acBar.setVisibility(View.VISIBLE);
        setImage();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Must be loaded before the adapter is attached to the tabs, because building the tabs
        // calls getPageTitle, which reads this array.
        tabArray = getResources().getStringArray(R.array.exam_details);

        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        // setupWithViewPager creates one tab per adapter page and labels each tab with
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void setImage(){
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }


    /**
     * Builds the ExamService URL from the student's fields when flag is 1, otherwise from the
     * user's fields. It waits on get() until the background task returns, then parses the array
     * and keeps only the distinct SinavTuruAdi values as tab titles.
     */
    public void fetchData() throws ExecutionException, InterruptedException, JSONException {

        HttpRequestTask httpRequestTask = new HttpRequestTask();

        StringBuffer uri = new StringBuffer();

        if (flag == 1) {

            uri	.append( "http://").append(student.getServer())
                    .append("/api/Parent/ExamService?")
                    .append("userNo=")
                    .append(student.getUserNo())
                    .append( "&userKey=")
                    .append(student.getPassword())
                    .append( "&devre=")
                    .append(student.getDevre())
                    .append( "&sube=")
                    .append(student.getSube())
                    .append( "&sezon=")
                    .append(student.getSezon());



        } else {

            uri	.append( "http://").append(user.getServer())
                    .append("/api/Parent/ExamService?")
                    .append("userNo=")
                    .append(user.getUserNo())
                    .append( "&userKey=")
                    .append(user.getPassword())
                    .append( "&devre=")
                    .append(user.getDevre())
                    .append( "&sube=")
                    .append(user.getSube())
                    .append( "&sezon=")
                    .append(user.getSezon());





        }

        // get() blocks the calling thread until the request finishes, and it throws if the task is
        // interrupted or fails.
        response = httpRequestTask.execute(uri.toString()).get();
        response = ConstantValues.checkForError(response, getApplicationContext());
        Log.d("ExamJsonRes", response);
        JSONArray jsonArray = new JSONArray(response);
        JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
        String[] examKind = jsonParserLocal.jsonParserJsonarrayToArray("SinavTuruAdi");

        // The HashSet drops duplicates but not order; for example, values A, B, A give two titles
        // in no fixed order, and that order decides which entries getPageTitle shows.
        Set<String> set = new HashSet<>(Arrays.asList(examKind));

        tabArray = set.toArray(new String[set.size()]);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Page 0 is the question analysis and page 1 is the subject analysis. Any other
            // position returns null, but getCount limits the pager to 0 and 1.
            switch (position) {
                case 0:
                    fragment = new ExamQuAnalyseFragment();
                    break;
                case 1:
                    fragment = new ExamSubAnalyseFragment();
                default:
                    break;

            }
            return fragment;
        }


        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // The two titles are taken from the end of the array. With 5 entries, page 0 gets
            // index 3 and page 1 gets index 4. With fewer than two entries, the index is negative
            // and the lookup throws.
            return tabArray[(tabArray.length-2) + position].toUpperCase();
        }
    }

}
