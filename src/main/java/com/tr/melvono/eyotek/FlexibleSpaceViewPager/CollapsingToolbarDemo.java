/*
 * Hosts the main tabbed screen: onCreate either opens a user-add or user-switch screen, or builds
 * a ViewPager whose pages come from TabPagerAdapter. When there is a network connection and a
 * user, three background requests start. A version check prompts for a store update at most once a
 * day. A questionnaire check offers the first pending questionnaire in a dialog. For user type
 * "p", a member-page request decides which fragments become tabs, and the adapter is attached only
 * after that. All three show and dismiss the same progressDialog, so the first request to finish
 * hides it for the others. Fragments call back through onFragmentInteraction, which passes a
 * recipient to page 2 and keeps it in static fields.
 */
package com.tr.melvono.eyotek.FlexibleSpaceViewPager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tr.melvono.eyotek.Anket.AnketQuestionsMain;
import com.tr.melvono.eyotek.Attendance.AttendanceClassFragment;
import com.tr.melvono.eyotek.CalendarFragment.AddEventActivity;
import com.tr.melvono.eyotek.CalendarFragment.CalendarFragment;
import com.tr.melvono.eyotek.ComposeActivity;
import com.tr.melvono.eyotek.CustomViews.ZoomOutPageTransformer;
import com.tr.melvono.eyotek.Etude.EtudeStaff.EtutForTodayFragment;
import com.tr.melvono.eyotek.MemberPages.KayitRaporuFragment;
import com.tr.melvono.eyotek.MemberPages.NobetForTodayFragment;
import com.tr.melvono.eyotek.MemberPages.StaffLateHomeworksFragment;
import com.tr.melvono.eyotek.MessagesTabFragment;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.ActiveUsersList;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.addUser;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Relies on fields inherited from DrawerActivity (user, staffUser, the toolbar, the FABs and the
 * tab layout) being set once super.onCreate returns. The two listener methods near the end connect
 * the messages tab to the page at index 2.
 */
public class CollapsingToolbarDemo extends DrawerActivity implements MessagesTabFragment.OnFragmentInteractionListenerMes {

    private TabPagerAdapter tabPagerAdapter;
    /**
     * Month taken from the launching intent's "month" extra, counted from 1. Without the extra it
     * is the current month: Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
     */
    public static int currentMonth;
    public String response;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;

    /**
     * Static, so other classes can reach it without a reference to this activity. It is replaced
     * on every onCreate that reaches the pager branch.
     */
    public static ViewPager mViewPager;

    /**
     * Day-level format used only to remember when the update prompt was last shown. Comparing the
     * formatted strings ignores the time of day.
     */
    private SimpleDateFormat dateForBundle = new SimpleDateFormat("dd.MM.yy");
    /**
     * Last recipient name and sender id passed to onFragmentInteraction. composeName stays null
     * until the first call.
     */
    public static String composeName = null;
    public static int senderId;
    public static boolean needUpdate = false;
    public static JSONArray targetsJsonArray = null;
    /**
     * Set to the moment the add-event FAB is pressed, just before AddEventActivity starts.
     */
    public static Date today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ActivityCollapsingTB ", "onCreate");
        setContentView(R.layout.activity_with_viewpager);
        // The dialog is only built here. The request tasks show it in onPreExecute and dismiss it
        // in onPostExecute.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.dismiss();
        Intent intent = getIntent();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // Page to open first; 0 when the intent carries no "item" extra.
        int item = intent.getIntExtra("item", 0);
        currentMonth = intent.getIntExtra("month", month);
        // Any nonzero value inherited from DrawerActivity skips building the pager. -1 opens
        // addUser, 1 opens ActiveUsersList, and any other value does nothing.
        if (defUserFalse != 0) {
            switch (defUserFalse) {
                case -1:
                    Intent addUserIntent = new Intent(getApplication(), addUser.class);
                    startActivity(addUserIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    break;
                case 1:
                    Intent changeUserIntent = new Intent(getApplication(), ActiveUsersList.class);
                    startActivity(changeUserIntent);
                    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    break;
            }
        } else {
            // setImage is empty, so this branch only makes the action bar visible and sets its
            // title.
            acBar.setVisibility(View.VISIBLE);
            setImage();
            toolbarTitle.setText(getString(R.string.menu_viewpager_title) + "   ");
            mViewPager = (ViewPager) findViewById(R.id.pager);
            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

            // The fragments and the adapter are set up only here. Without a connection or a user,
            // the pager never gets an adapter and shows no pages.
            if (isConnectedToInet && user != null) {
                checkForUpdates();
                checkForAnket();
                setupPagersFragmentList();
            }
            // Asks the parents not to intercept once the finger moves, lifts or is cancelled,
            // which keeps swipes inside the pager. Returning false still lets the pager handle the
            // event itself.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_MOVE:
                            mViewPager.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mViewPager.requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }

            });
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pageNo) {
                    Log.d("CollapsingToolbarPageNo", pageNo + "");
                    // For user type "p", page 0 shows the add-event FAB; every other page, and
                    // every page for other users, hides it. This runs only on page changes, so the
                    // FAB's starting state comes from the setup further down.
                    if (pageNo == 0 && user.getUserType().equals("p")) {
                        fabNewMessage.setVisibility(View.VISIBLE);
                        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.plus_sign));
                        fabNewMessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                today = Calendar.getInstance().getTime();
                                Intent addIntent = new Intent(CollapsingToolbarDemo.this, AddEventActivity.class);
                                startActivity(addIntent);
                                overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                            }
                        });
                    } else fabNewMessage.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
///////////// Collapsing Toolbar Settings
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // SCROLL lets the toolbar scroll off with the content, and ENTER_ALWAYS brings it back
            // on any upward scroll.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.noColor));
                firstFab.setIcon(R.drawable.inimg);
                firstFab.setColorDisabledResId(R.color.divider);
                secondFab.setIcon(R.drawable.outimg);
                secondFab.setColorDisabledResId(R.color.divider);
            // Users of type "p" get no mail FAB. Other users get one that opens ComposeActivity.
            if(user.getUserType().equalsIgnoreCase("p")) mailFab.setVisibility(View.GONE);
            mailFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(CollapsingToolbarDemo.this, ComposeActivity.class);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            // For users not of type "p", the adapter is already attached at this point. For type
            // "p" it is attached only when the member-page request returns.
            mViewPager.setCurrentItem(item);

            // Shown for every user before any page change. onPageSelected later hides it on pages
            // where it does not apply.
            fabNewMessage.setVisibility(View.VISIBLE);
            fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.plus_sign));
            fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    today = Calendar.getInstance().getTime();
                    Intent addIntent = new Intent(CollapsingToolbarDemo.this, AddEventActivity.class);
                    startActivity(addIntent);
                    overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                }
            });

        }
    }

    /**
     * Asks the server for the user's questionnaires for the season. It offers only the first one
     * returned, and only when that one's code is above 0.
     */
    private void checkForAnket() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/GetAnketCodeServiceWithoutQuestions?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&userType=").append(user.getUserType())
                .append("&sezon=").append(user.getSezon());
        new AsyncTask<String, String, String>() {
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
                // The string returned by checkForError is what gets parsed. A JSONException is
                // logged, and progressDialog is still dismissed after the catch.
                ConstantValues.checkIntegrity(s, CollapsingToolbarDemo.this);
                final String answer = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(answer);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    jsonParserLocal.jsonParserToIntArray("kimlik");
                    // The parser returns parallel arrays with one entry per questionnaire, so
                    // index 0 of each array describes the same questionnaire.
                    final int[] anketCodes = jsonParserLocal.jsonParserToIntArray("anketCode");
                    final String[] anketNames = jsonParserLocal.jsonParserJsonarrayToArray("anketName");
                    final int[] isAnketObligatives = jsonParserLocal.jsonParserToIntArray("isAnketObligative");
                    final int[] isQuestionObligatives = jsonParserLocal.jsonParserToIntArray("isQuestionObligative");
                    final int[] isAnketErtelemes = jsonParserLocal.jsonParserToIntArray("anketErteleme");
                    if (anketCodes.length > 0 && anketCodes[0] > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CollapsingToolbarDemo.this);
                        builder.setTitle(anketNames[0]);
                        builder.setMessage(getString(R.string.go_to_anket));
                        // The builder holds a single negative button. When a questionnaire is both
                        // deferrable (anketErteleme 1) and optional (isAnketObligative 0), the
                        // decline button set next replaces remind-later. When it is obligatory and
                        // not deferrable, only OK remains.
                        if (isAnketErtelemes[0] == 1)
                            builder.setNegativeButton(getString(R.string.remind_later), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        if (isAnketObligatives[0] == 0)
                            builder.setNegativeButton(getString(R.string.dont_participate_questionnaire), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rejectAnket(anketCodes[0]);
                                }
                            });
                        // Opens AnketQuestionsMain with the first questionnaire's code, name and
                        // question-obligation flag, marked as coming from this dialog.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CollapsingToolbarDemo.this, AnketQuestionsMain.class);
                                intent.putExtra("from", "dialog");
                                intent.putExtra("anketCode", anketCodes[0]);
                                intent.putExtra("name", anketNames[0]);
                                intent.putExtra("obligative", isQuestionObligatives[0]);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }.execute(uri.toString());
    }

    /**
     * Sends the rejection for one questionnaire code without showing progress. The response is not
     * inspected, so the toast appears after any reply.
     */
    private void rejectAnket(int anketCode) {
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/AnketRejectService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&anketCode=").append(anketCode)
                .append("&sezon=").append(user.getSezon());
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                Toast.makeText(getApplicationContext(), getString(R.string.anket_rejected), Toast.LENGTH_LONG).show();
            }
        }.execute(uri.toString());
    }

    /**
     * Fetches the published version string and compares it, with the dots removed, as an integer
     * against the version string written in the code.
     */
    private void checkForUpdates() {
        StringBuilder uriGetVersion = new StringBuilder();
        uriGetVersion.append("http://").append(user.getServer()).append("/api/Staff/GetVersionCodeService?");
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... uriVesrion) {
                return ConstantValues.fetchDataFromUri(uriVesrion[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (s != null && s.length() != 0) {
                    // Drops the first and last character of the answer, so a quoted "0.4.0.5.8"
                    // becomes 0.4.0.5.8. Removing the dots gives 04058, parsed as 4058. That is
                    // larger than 4057 from the device string, so the prompt path is taken.
                    s = s.substring(1, s.length() - 1);
                }
                s = s.replace(".", "");
                String applicationVersion = "0.4.0.5.7".replace(".", "");
                int appVersionOnDevice = Integer.parseInt(applicationVersion);
                // an answer that is no version number (none published) is taken as no newer version
                int appVersionOnMarket = s.matches("\\d+") ? Integer.parseInt(s) : 0;
                if (appVersionOnMarket > appVersionOnDevice) {
                    Log.d("Versions ", "AppStore:" + s + " Application:" + applicationVersion);
                    // These preferences keep, under "checkdate", the day the update prompt was
                    // last shown.
                    sharedPreferences = getSharedPreferences("com.tr.melvono.evakolej", Context.MODE_WORLD_WRITEABLE);
                    Calendar cal = Calendar.getInstance();
                    Date today = cal.getTime();
                    Date checkDate = null;
                    String dateStr = sharedPreferences.getString("checkdate", "");
                    // An empty or unparsable stored date leaves checkDate null, which counts as
                    // not yet prompted today.
                    if (dateStr.length() != 0) {
                        try {
                            checkDate = dateForBundle.parse(dateStr);
                            Log.d("checkDate1", dateForBundle.format(checkDate) + " " + dateForBundle.format(today));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // The day is saved before the dialog shows. Pressing Cancel therefore still
                    // suppresses the prompt until the formatted day changes.
                    if (checkDate == null || !dateForBundle.format(checkDate).equals(dateForBundle.format(today))) {
                        sharedPreferences.edit().putString("checkdate", dateForBundle.format(today)).apply();
                        updateDialog();
                    }
                }
                progressDialog.dismiss();
            }
        }.execute(uriGetVersion.toString());
    }

    /**
     * OK opens the store listing through an ACTION_VIEW intent; Cancel only closes the dialog.
     */
    public void updateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_title));
        builder.setMessage(getString(R.string.update_message));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tr.melvono.evakolej"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Called once the fragment list is complete. The tab layout then builds its tabs from the
     * adapter's pages and titles and links tab selection to the pager.
     */
    private void setAdapterToPager() {
        mViewPager.setAdapter(tabPagerAdapter);
        mViewPager.requestDisallowInterceptTouchEvent(true);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mTabLayout.setTabsFromPagerAdapter(tabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Users of type "p" get tabs chosen by the server. All other users get a fixed pair of
     * calendar and messages tabs.
     */
    private void setupPagersFragmentList() {
        if (user.getUserType().equals("p")) {
            StringBuilder uri = new StringBuilder();
            // The server address and the ikNo and gorevNo values come from staffUser, while userNo
            // and the key come from user.
            uri.append("http://").append(staffUser.getServer()).append("/api/Staff/MemberPageService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&ikNo=").append(staffUser.getIkNo())
                    .append("&gorevNo=").append(staffUser.getGorevNo());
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
                    ConstantValues.checkIntegrity(s, CollapsingToolbarDemo.this);
                    final String answer = ConstantValues.checkForError(s, getApplicationContext());
                    try {
                        JSONArray jsonArray = new JSONArray(answer);
                        JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                        String[] fragmentNameTemp = jsonParserLocal.jsonParserJsonarrayToArray("KontrolAdi");
                        // AjandaTakvim is always placed first, and any copy sent by the server is
                        // skipped, so the calendar is always page 0. For example,
                        // ["Messages","AjandaTakvim","Etutlerim"] becomes
                        // ["AjandaTakvim","Messages","Etutlerim"].
                        List<String> tempList = new ArrayList<>();
                        tempList.add("AjandaTakvim");
                        for (String widget : fragmentNameTemp) {
                            if (!widget.equalsIgnoreCase("AjandaTakvim"))
                                tempList.add(widget);
                        }
                        String[] fragmentName = tempList.toArray(new String[0]);
                        Log.d("MemberPages ", fragmentName.toString() + " fragmentCount:  " + fragmentName.length);
                        for (String frName : fragmentName) {
                            // Names without a matching case add no tab. Each matching name adds
                            // one fragment with an upper-cased title, in the order the server sent
                            // them.
                            switch (frName) {
                                case "AjandaTakvim":
                                    tabPagerAdapter.addFragment(new CalendarFragment(), getString(R.string.title_calendar).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    Log.d("addFragment ", "Calendar is added");
                                    break;

                                case "Messages":
                                    tabPagerAdapter.addFragment(new MessagesTabFragment(), getString(R.string.title_message).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    break;
                                case "OgretmenYoklama":
                                    tabPagerAdapter.addFragment(new AttendanceClassFragment(), getString(R.string.yoklama).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    Log.d("addFragment ", "Attendance is added");
                                    break;
                                case "KayitRaporu":
                                    tabPagerAdapter.addFragment(new KayitRaporuFragment(), getString(R.string.kayit_rapor).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    Log.d("addFragment ", "KayitRapor is added");
                                    break;
                                case "Geciken_Odev":
                                    tabPagerAdapter.addFragment(new StaffLateHomeworksFragment(), getString(R.string.homework_control).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    break;
                                case "Ogretmen_Nobet":
                                    tabPagerAdapter.addFragment(new NobetForTodayFragment(), getString(R.string.nobetler).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    break;
                                case "Etutlerim":
                                    tabPagerAdapter.addFragment(new EtutForTodayFragment(), getString(R.string.etud).toUpperCase());
                                    tabPagerAdapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is attached even when parsing failed. In that case it holds no
                    // fragments and the pager stays empty.
                    progressDialog.dismiss();
                    setAdapterToPager();
                }
            }.execute(uri.toString());
        } else {
            // Only two pages, at indices 0 and 1, and the adapter is attached right away.
            tabPagerAdapter.addFragment(new CalendarFragment(), getString(R.string.title_calendar).toUpperCase());
            tabPagerAdapter.addFragment(new MessagesTabFragment(), getString(R.string.title_message).toUpperCase());
            setAdapterToPager();
        }
    }

    private void setImage() {
    }

    @Override
    public void onFragmentInteraction(String id, int senderId) {
        Bundle args = new Bundle();
        args.putString("adrname", id);
        args.putInt("senderid", senderId);
        Log.d("putToBundle", id);
        composeName = id;
        CollapsingToolbarDemo.senderId = senderId;
        Log.d("composeName", composeName);
        tabPagerAdapter.getItem(2).setArguments(args);
        mViewPager.setCurrentItem(2);
    }

    @Override
    public String onFragmentInteractionValue() {
        return composeName;
    }

    /**
     * Keeps fragment instances and titles in two lists that addFragment keeps the same length.
     * getItem returns the stored instance instead of creating a new one, so the same objects are
     * reused.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends a page at the end. Its position in both lists becomes the page index used by
         * getItem and getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is the list size, so valid positions run from 0 to size minus 1.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

    }

}
