/*
 * Hosts the settings screen as a two-page ViewPager: page 0 is InformationFragment and page 1 is
 * ChangePassFragment. The start page and the forced-change flag come from the launching intent and
 * are kept in static fields, which the fragments read together with the inherited static user,
 * connectivity flag and floating action button. The button shows a tick and acts as the password
 * submit, so it is shown only on page 1 while connected. When changePass is 1, the back key and,
 * on page 1, the drawer and up arrow are disabled, so the user stays until ChangePassFragment
 * moves on to ActiveUsersList.
 */
package com.tr.melvono.eyotek.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

import java.util.Locale;

import org.json.JSONArray;

public class SettingsMain extends DrawerActivity {
    /**
     * This is the intent-extra key for the start page; pos defaults to 0.
     */
    public static final String   POSITION   = "pos";
    public static       int      pos;
    public static final String   PASSCHANGE = "passchange";
    /**
     * A value of 1 means forced-change mode; ChangePassFragment reads it statically.
     */
    public static       int      changePass;
    public static String response = null;
    public static JSONArray targetsJsonArray = null;

    private TabPagerAdapter tabPagerAdapter;
    public ViewPager mViewPager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_viewpager);

        Intent vbsMainIntent = getIntent();

        // Both values are static, so the most recently created SettingsMain sets what the
        // fragments see.
        pos = vbsMainIntent.getIntExtra(POSITION, 0);
        changePass = vbsMainIntent.getIntExtra(PASSCHANGE, 0);

        toolbarTitle.setText(getString(R.string.ayarlar) + "   ");
        acBar.setVisibility(View.VISIBLE);

        setImage();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The toolbar scrolls off with the content and comes back on any downward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));

        CoordinatorLayout.LayoutParams p2 = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();
        fabNewMessage.setLayoutParams(p2);
        // The tick icon matches the button's role as the password-change submit on page 1.
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Visibility is rechecked on each page change, using connectivity at that moment.
                if (position == 1 && isConnectedToInet) {
                    fabNewMessage.setVisibility(View.VISIBLE);
                } else {
                    fabNewMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the page the intent asked for; a value of 1 lands directly on the password
        // form.
        mViewPager.setCurrentItem(pos);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from starting, so
        // back cannot leave the screen in forced-change mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && changePass == 1) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies only when the screen was opened on page 1 in forced-change mode; it runs on
        // every resume, so the lock is applied again after the activity returns to the foreground.
        if (pos == 1 && changePass == 1){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void setImage() {
        Glide.with(this)  //bg
                .load(R.drawable.main_theme_part1)
                .into(imageView);

        Glide.with(this)
                .load(R.drawable.main_theme_part2)
                .into(tabBg);
    }

    /**
     * Creates a new fragment through getItem whenever the pager needs one; getCount limits
     * positions to 0 and 1, so getItem never returns null for a requested page.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new InformationFragment();
                    break;
                case 1:
                    fragment = new ChangePassFragment();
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
            // Tab titles are upper-cased using the device's default locale.
            Locale l = Locale.getDefault();
            String str = null;
            switch (position) {
                case 0:
                    str = getString(R.string.information).toUpperCase(l);
                    break;
                case 1:
                    str = getString(R.string.pass_change).toUpperCase(l);
                    break;
            }
            return str;
        }
    }
}
