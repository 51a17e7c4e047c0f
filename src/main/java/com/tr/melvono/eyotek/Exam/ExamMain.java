/*
 * Hosts the exam screen as one tab per exam kind. onCreate calls checkFlag and then fetchData.
 * fetchData blocks until HttpRequestTask returns, stores the reply in the static response, and
 * fills tabArray with the distinct kinds. Only after that is the pager built, so the adapter's
 * count and titles come from tabArray. Each tab is an ExamFragment that re-reads response and
 * filters it by its kind.
 */
package com.tr.melvono.eyotek.Exam;

import android.app.ProgressDialog;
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
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamMain extends DrawerActivity {
    /**
     * Shared with every ExamFragment, which parses it again. It is overwritten on each fetchData.
     */
    public static String response = null;
    /**
     * Distinct exam kinds in HashSet iteration order, so the tab order does not follow the
     * server's order.
     */
    public static String[] tabArray;
    public static JSONArray targetsJsonArray = null;
    public ViewPager mViewPager;
    private TabPagerAdapter tabPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        // fetchData branches on flag, so this call runs first.
        checkFlag();

        // Failures are only printed, and the progress dialog is dismissed only when fetchData
        // succeeds. If parsing fails after tabArray is reset, the pager shows no tabs.
        try {
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Appbar Title
        toolbarTitle.setText(getString(R.string.sinav) + "   ");
        acBar.setVisibility(View.VISIBLE);
        setImage();

        // Built after fetchData because the adapter's getCount and getItem read tabArray.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The collapsing toolbar scrolls away with the content and comes back on any downward
        // scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
    }

    private void setImage() {
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    //-----------------sinav turu alabilmek
    public void fetchData() throws ExecutionException, InterruptedException, JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        HttpRequestTask httpRequestTask = new HttpRequestTask();
        StringBuffer uri= new StringBuffer();
        // A flag of 1 takes the credentials and class fields from student, any other value from
        // user, with the same endpoint and parameters.
        if (flag==1) {
             uri.append("http://").append(student.getServer()).append("/api/Parent/ExamService?")
                    .append("userNo=").append(student.getUserNo())
                    .append("&userKey=").append(student.getPassword())
                    .append("&devre=").append(student.getDevre())
                    .append("&sube=").append(student.getSube())
                    .append("&sezon=").append(student.getSezon());
        }else{
             uri.append("http://").append(user.getServer()).append("/api/Parent/ExamService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&devre=").append(user.getDevre())
                    .append("&sube=").append(user.getSube())
                    .append("&sezon=").append(user.getSezon());
        }

        // get() waits for the task's result, so this method only goes on once the reply has
        // arrived.
        response = httpRequestTask.execute(uri.toString()).get();
        response = ConstantValues.checkForError(response, getApplicationContext());
        Log.d("ExamJsonRes", response);

        // Reset before parsing, so a JSON failure leaves an empty tab list instead of an earlier
        // one.
        tabArray = new String[0];
        JSONArray jsonArray = new JSONArray(response);
        JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
        String[] examKind = jsonParserLocal.jsonParserJsonarrayToArray("SinavTuruAdi");

        // One tab per distinct exam kind
        Set<String> set = new HashSet<>(Arrays.asList(examKind));
        tabArray = new String[set.size()];
        tabArray = set.toArray(tabArray);

        progressDialog.dismiss();
    }


    /**
     * The state adapter creates a new ExamFragment per position, passing the kind text exactly as
     * it appears in tabArray.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ExamFragment.newInstance(tabArray[position]);
        }

        @Override
        public int getCount() {
            return tabArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only the displayed title is uppercased, so the fragment still filters on the
            // original text.
            return tabArray[position].toUpperCase();
        }
    }

}
