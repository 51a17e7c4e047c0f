/*
 * Downloads all written-exam grades for the user's season and shows one pager tab per distinct
 * course. onCreate sets up the drawer UI and a progress dialog, then setupPagersFragmentList
 * starts an AsyncTask. Its onPostExecute fills the static arrays and only then calls
 * setAdapterToPager, so tab fragments are created after the data they read exists. Arrays from the
 * same JSON response share indexes per row. The deduplicated courseNames and uniqueYaziliKods come
 * from a HashSet, so their order is unspecified, and colors lines up with uniqueYaziliKods.
 */
package com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class WrittenNotesOwnMain extends DrawerActivity{
    public static boolean needUpdate = false;
    public static JSONArray targetsJsonArray = null;
    public static ViewPager mViewPager;
    /**
     * courses, types, teachers, strYaziliKods, grades and donems are parallel: index i in each
     * describes the same JSON row.
     */
    public static String[] courses;
    /**
     * Distinct course names, one per tab, in HashSet iteration order.
     */
    public static String[] courseNames;
    public static String[] types;
    public static String[] teachers;
    public static String[] strYaziliKods;
    /**
     * Distinct exam-group codes as strings; position i here pairs with colors[i].
     */
    public static String[] uniqueYaziliKods;
    public static String response;
    public static int senderId;
    /**
     * colors gets a fresh random colour per unique code on every load, so colours differ between
     * visits.
     */
    public static int[] grades, donems, yaziliKods, colors;
    private TabPagerAdapter tabPagerAdapter;
    private SimpleDateFormat dateForBundle = new SimpleDateFormat("dd.MM.yy");
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ActivityCollapsingTB ", "onCreate");
        setContentView(R.layout.activity_with_viewpager);

        checkFlag();
        // The dialog is configured here and shown by the task's onPreExecute;
        // setCanceledOnTouchOutside(false) keeps taps outside it from closing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.dismiss();
        acBar.setVisibility(View.VISIBLE);
        setImage();
        toolbarTitle.setText(getString(R.string.yazili_notlari_ders) + "   ");
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Starts the download; the pager adapter is attached later, from onPostExecute.
        setupPagersFragmentList();
        //needed method to enable scrolling and collapsing, when viewPager in use
        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
    }


    /**
     * Must run only after onPostExecute has set courseNames, because getCount and getPageTitle
     * read it.
     */
    private void setAdapterToPager() {
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        //zoom out page animation
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        /*
        * setup tabLayout with pager
        * */
        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        // Links the tabs to the pager so each tab shows getPageTitle's course name.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupPagersFragmentList() {
        StringBuilder targetsUri = new StringBuilder();

        // Query built from the user's server, number, key and season.
        targetsUri.append("http://").append(user.getServer()).
                append("/api/Parent/GetWrittenNotesAllService?").
                append("userNo=").append(user.getUserNo()).
                append("&userKey=").append(user.getPassword()).
                append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Stops when the activity's fragment manager is already destroyed, so no dialog or
                // pager work happens after the activity is gone.
                if (getSupportFragmentManager().isDestroyed()) return;
                ConstantValues.checkIntegrity(s, WrittenNotesOwnMain.this);
                // The string returned by checkForError, not the raw download, is what gets parsed
                // below.
                response = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    // On a JSONException the static arrays keep their earlier values, or stay null
                    // on the first load, and the pager is still set up below.
                    JSONArray jsonArray = new JSONArray(response);

                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    courses = jsonParserLocal.jsonParserJsonarrayToArray("Ders");
                    grades = jsonParserLocal.jsonParserToIntArray("Notu");
                    types = jsonParserLocal.jsonParserJsonarrayToArray("Tur");
                    donems = jsonParserLocal.jsonParserToIntArray("donem");
                    teachers = jsonParserLocal.jsonParserJsonarrayToArray("Hoca");
                    yaziliKods = jsonParserLocal.jsonParserToIntArray("YaziliGrubu");

                    // Deduplicates course names: {"Math","Chem","Math"} becomes two names, in
                    // HashSet order.
                    courseNames = new HashSet<String>(Arrays.asList(courses)).toArray(new String[0]);

                    //convert int[] to String[]
                    strYaziliKods = new String[yaziliKods.length];
                    // Codes become strings so the fragment can compare them with equalsIgnoreCase
                    // against uniqueYaziliKods.
                    for (int i = 0; i < yaziliKods.length; i++)
                        strYaziliKods[i] = Integer.toString(yaziliKods[i]);

                    // Example: codes {3,5,3} give two unique strings "3" and "5" in some order, so
                    // colors has length 2.
                    uniqueYaziliKods = new HashSet<>(Arrays.asList(strYaziliKods)).toArray(new String[0]);
                    colors = new int[uniqueYaziliKods.length];
                    //initializing Color array
                    Random random = new Random();
                    // Alpha 255 makes each colour opaque; nextInt(256) gives each channel a value
                    // from 0 to 255.
                    for (int i = 0; i < uniqueYaziliKods.length; i++)
                        colors[i] = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded; getCount returns 0 when courseNames is
                // null.
                progressDialog.dismiss();
                setAdapterToPager();
            }
        }.execute(targetsUri.toString());
    }

    private void setImage() {
        // Glide loads the two header images into views provided by DrawerActivity.
        Glide.with(this).load(R.drawable.main_theme_part1).into(imageView);
        Glide.with(this).load(R.drawable.main_theme_part2).into(tabBg);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page index becomes the fragment's index into courseNames.
            return WrittenNotesOwnFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // no pages when the response could not be parsed
            return courseNames == null ? 0 : courseNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only called for positions below getCount, so courseNames is non-null here.
            return courseNames[position];
        }
    }

}
