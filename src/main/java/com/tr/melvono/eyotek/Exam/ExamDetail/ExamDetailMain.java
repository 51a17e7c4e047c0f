/*
 * Hosts the exam detail screen: a tabbed ViewPager, inside the drawer layout inherited from
 * DrawerActivity, whose pages are the results, results detail, scores, question analysis and
 * subject analysis fragments. onCreate stores the exam code from the intent and the tab titles in
 * static fields that the adapter and the fragments read, so both must be set before the pager is
 * built. A page-change listener and onResume both go through fabIconShowHide. That method shows
 * the inherited floating button only on later pages, where a fragment such as
 * ExamQuestionAnalizeFragment attaches its own click handler to it.
 */
package com.tr.melvono.eyotek.Exam.ExamDetail;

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

import org.json.JSONArray;

public class ExamDetailMain extends DrawerActivity {

    ViewPager.OnPageChangeListener listener;
    private TabPagerAdapter tabPagerAdapter;
    public static final String NAME_CODE = "name_code";
    /**
     * The page fragments read this statically and send it as the sinavKod query value, so opening
     * another instance of this activity overwrites it for all of them.
     */
    public static String code;
    public static String[] tabArray;
    public ViewPager mViewPager;

    public static String response = null;
    public static JSONArray targetsJsonArray = null;

    CoordinatorLayout.LayoutParams p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        // Kept in p so fabIconShowHide can change the anchor on this same params object and
        // reapply it on every page change.
        p = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();

        checkFlag();

        code = getIntent().getStringExtra(NAME_CODE);
        toolbarTitle.setText(getString(R.string.exam_detail) + "  ");
        acBar.setVisibility(View.VISIBLE);
        setImage();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Loaded before setAdapter, because attaching the adapter makes the pager call getCount,
        // which reads tabArray.length.
        tabArray = getResources().getStringArray(R.array.exam_details);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());


        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);


        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));

        fabNewMessage.setBackgroundTintList(getResources().getColorStateList(R.color.fab_color_userlist));
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ic_discuss));


        listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // This fires only when the selected page changes, so the state for the page shown
                // on entry is set in onResume instead.
                fabIconShowHide(position);
                Log.d("ExamDetail ", "onPageSelected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        };


        mViewPager.addOnPageChangeListener(listener);

    }

    /**
     * Pages 0 to 2 clear the anchor and hide the button. Any later index, such as 3 for the
     * question analysis page, anchors the button to the pager and shows it.
     */
    public void fabIconShowHide(int position) {
        if (position < 3) {
            p.setAnchorId(View.NO_ID);
            fabNewMessage.setLayoutParams(p);
            fabNewMessage.setVisibility(View.GONE);
        } else {
            p.setAnchorId(R.id.pager);
            fabNewMessage.setLayoutParams(p);
            fabNewMessage.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("ExamDetail ", "onResume");

        // Reapplies the button state for whatever page is current, since the page listener does
        // not fire when the activity comes back to the foreground.
        int pos = mViewPager.getCurrentItem();
        fabIconShowHide(pos);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("ExamDetail ", "onStart");

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("ExamDetail ", "onRestart");

    }


    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        Log.d("ExamDetail ", "onResumeFragments");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.d("ExamDetail ", "onBackPressed");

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
            //getItem is called to instantiate the fragment for the given page.

            Fragment fragment;

            // Indexes 0 to 3 map to fixed fragments, and every other index falls to the subject
            // analysis fragment. FragmentStatePagerAdapter calls this again whenever a page whose
            // fragment it dropped comes back into range.
            switch (position) {
                case 0:
                    fragment = new ExamResultsFragment();
                    break;
                case 1:
                    fragment = new ExamResultsDetailFragment();
                    break;
                case 2:
                    fragment = new ExamScoresFragment();
                    break;
                case 3:
                    fragment = new ExamQuestionAnalizeFragment();
                    break;
                default:
                    fragment = new ExamSubjectAnalizeFragment();
            }

            return fragment;

        }

        @Override
        public int getCount() {
            return tabArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the exam_details array and are upper-cased with the default locale.
            return tabArray[position].toUpperCase();
        }

    }

}
