/*
 * Hosts the written-notes screen. On create it picks the tab titles and header labels from
 * resources by the devre value, sets the collapsing toolbar's images and scroll flags, and chooses
 * between a single-page pager and a tabbed pager. On the tabbed path it downloads the exam-notes
 * JSON and stores it in the static response field. Each WrittenNotesFragment later parses that
 * field together with the static headerScore. Because these fields are static, they outlive the
 * activity and every fragment instance shares them.
 */
package com.tr.melvono.eyotek.WrittenNotes;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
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
import com.tr.melvono.eyotek.vbs.HttpRequestResponse.HttpRequestTask;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class WrittenNotesMain extends DrawerActivity {
    /**
     * Holds one label per tab, indexed by pager position. It is filled in onCreate before any
     * pager adapter is set.
     */
    protected static String[] headerScore;
    /**
     * Holds the raw JSON that fetchData writes and WrittenNotesFragment reads. It changes only
     * when fetchData runs.
     */
    public static String response = null;
    public static JSONArray targetsJsonArray = null;
    public ViewPager mViewPager;
    protected String[] tabArray;
    private TabPagerAdapter tabPagerAdapter;
    private TabSinglePagerAdapter tabSinglePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);
        this.checkFlag();
        toolbarTitle.setText(getString(R.string.yazili_notlari) + "   ");
        Resources res = getResources();
        String devre;
        if (flag == 1) devre = student.getDevre();
        else devre = user.getDevre();

        // Devre values 9.Snf to 12.Snf get tabs_on_notes2 and all others get tabs_on_notes.
        // WrittenNotesFragment tests the same four values to switch its score keys, so the two
        // checks must stay in step.
        tabArray = devre.equalsIgnoreCase("9.Snf") || devre.equalsIgnoreCase("10.Snf") || devre.equalsIgnoreCase("11.Snf") || devre.equalsIgnoreCase("12.Snf") ? res.getStringArray(R.array.tabs_on_notes2) : res.getStringArray(R.array.tabs_on_notes);
        headerScore = res.getStringArray(R.array.header_score);

        acBar.setVisibility(View.VISIBLE);
        setImage();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
        // Devre values 1.Snf to 3.Snf get a single WrittenNotesSingleFragment page with no tab
        // strip, and fetchData is not called here for them. Every other devre gets one
        // WrittenNotesFragment page per tabArray entry.
        if (devre.equalsIgnoreCase("1.Snf") || devre.equalsIgnoreCase("2.Snf") || devre.equalsIgnoreCase("3.Snf")) {
            tabSinglePagerAdapter = new TabSinglePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(tabSinglePagerAdapter);
        }
        else {
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(tabPagerAdapter);
            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // fetchData waits on get() until the request ends, so response is assigned before
            // onCreate returns. Either exception is only printed, and response keeps its previous
            // value.
            try {
                fetchData();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }
    public void fetchData() throws ExecutionException, InterruptedException {
        HttpRequestTask httpRequestTask = new HttpRequestTask();
        // The query carries userNo, userKey, sezon and devre, taken from the student when flag is
        // 1 and from the user otherwise. The values are appended exactly as the getters return
        // them.
        StringBuffer uri = new StringBuffer();
        if (flag == 1)
            uri.append("http://").append(student.getServer()).append("/api/Parent/ExaminationNotesService?")
                    .append("userNo=").append(student.getUserNo()).append("&userKey=").append(student.getPassword())
                    .append("&sezon=").append(student.getSezon()).append("&devre=").append(student.getDevre());
        else uri.append("http://").append(user.getServer()).append("/api/Parent/ExaminationNotesService?")
                .append("userNo=").append(user.getUserNo()).append("&userKey=").append(user.getPassword())
                .append("&sezon=").append(user.getSezon()).append("&devre=").append(user.getDevre());
        // get() blocks the calling thread until the task returns its result.
        response = httpRequestTask.execute(uri.toString()).get();
        Log.d("WrittenExamJsonRes", response);
    }

    class TabSinglePagerAdapter extends FragmentStatePagerAdapter {
        public TabSinglePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new WrittenNotesSingleFragment();
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            return "";
        }
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its pager index as position. The fragment uses it both to choose its
            // score keys and to index headerScore.
            return WrittenNotesFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count comes from tabArray, so it decides which positions
            // WrittenNotesFragment receives.
            return tabArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            return tabArray[position].toUpperCase();

        }
    }

}
