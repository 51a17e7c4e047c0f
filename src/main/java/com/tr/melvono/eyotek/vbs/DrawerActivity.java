/*
 * Base activity for every screen. onCreate reads the network state and loads the signed-in account
 * from the local database into shared static fields. The overridden setContentView then builds the
 * drawer shell and places the subclass's layout inside it. The left drawer comes from three
 * parallel lists (row, Intent, flag value), filled in display order by buildLeftMenu and read by
 * position on a tap. Static fields such as user, staffUser, student and flag carry state between
 * screens, and checkFlag, which this class never calls itself, opens the right drawer for a pupil
 * a staff member views.
 */
package com.tr.melvono.eyotek.vbs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.tr.melvono.eyotek.Activity.ActivityMain;
import com.tr.melvono.eyotek.Adapters.CustomMenuItemRViewAdapter;
import com.tr.melvono.eyotek.Anket.AnketListActivity;
import com.tr.melvono.eyotek.Attendance.AttendanceMain;
import com.tr.melvono.eyotek.Chat.ChatActivity;
import com.tr.melvono.eyotek.DailyPayment.DailyPaymentActivity;
import com.tr.melvono.eyotek.Etude.EtudeMain;
import com.tr.melvono.eyotek.Etude.EtudeStaff.EtudeStaffAbsentMain;
import com.tr.melvono.eyotek.Exam.ExamMain;
import com.tr.melvono.eyotek.Exam.WrittenExamination;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.Homework.HomeworkMain;
import com.tr.melvono.eyotek.Homework.staffHw.StaffClassSelect;
import com.tr.melvono.eyotek.Homework.staffHwCntrl.StaffHomeworkControlActivity;
import com.tr.melvono.eyotek.Infirmary.InfirmaryListActivity;
import com.tr.melvono.eyotek.Journal.JournalListActivity;
import com.tr.melvono.eyotek.Kasa.KasaActivity;
import com.tr.melvono.eyotek.Meals.MealsMainActivity;
import com.tr.melvono.eyotek.MealsAbsenteesm.MealsKindListActivity;
import com.tr.melvono.eyotek.OnlineHomework.OnlineHomeworkBranchesList;
import com.tr.melvono.eyotek.Payment.PaymentActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.Service.ServiceActivity;
import com.tr.melvono.eyotek.Service.driverService.RoutesListActivity;
import com.tr.melvono.eyotek.Service.driverService.StudentListInPlacingActivity;
import com.tr.melvono.eyotek.Settings.SettingsMain;
import com.tr.melvono.eyotek.SleepAbsent.PrntSlAttend.ParentSleepAttendanceActivity;
import com.tr.melvono.eyotek.SleepAbsent.SleepAbsentActivity;
import com.tr.melvono.eyotek.Student.StaffStudentActivity;
import com.tr.melvono.eyotek.TeacherRemark.TeacherRemarkListActivity;
import com.tr.melvono.eyotek.TimeTable.TimeTableMain;
import com.tr.melvono.eyotek.WrittenNotes.WritnNosOwn.WrittenNotesOwnMain;
import com.tr.melvono.eyotek.WrittenNotes.WrittenNotesMain;
import com.tr.melvono.eyotek.push_notification.NotificationListActivity;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;
import com.tr.melvono.eyotek.vbs.userClasses.StaffUser;
import com.tr.melvono.eyotek.vbs.userClasses.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The shell of every screen: navigation drawer (left: the screens of the user's type; right: the screens of
 * the pupil a staff member views), collapsing toolbar with its title, the tab bar and the FABs. A screen's
 * own layout is inflated into activityContent by setContentView.
 */
public class DrawerActivity extends AppCompatActivity {

    /**
     * The signed-in account, reloaded by every activity's onCreate and null when no account is
     * active. It is static, so every screen sees the latest one loaded.
     */
    public static User user;
    /**
     * Set outside this class; checkFlag reads it to show the viewed pupil.
     */
    public static User student;
    /**
     * Set only for a "p" account that has a staffTable row; null otherwise.
     */
    public static StaffUser staffUser;
    // 1 while a staff member views a pupil (student), 0 otherwise
    public static int flag;
    // -1 no account on the device, 1 accounts but none active, 0 user loaded
    public static int defUserFalse;
    /**
     * Refreshed in every onCreate; false when there is no active network.
     */
    public static boolean isConnectedToInet;
    /**
     * Base64 text of the drawer logo, drawn only when it is longer than one character.
     */
    public static String logoStr;
    /**
     * Each title must match an entry of R.array.student_right_menu, because openStudentScreen
     * looks the screen up by that text.
     */
    public static String[] studentRightMenus;
    public static Bitmap studentImage;
    /**
     * Set to the tapped entry's title in openMenuItem.
     */
    public static String appTitle;
    /**
     * First set in onCreate and reset to no_any_data on every left-menu tap, so a screen that
     * changes it does not carry the change into the next one.
     */
    public static String headerNoDataTitle;

    /**
     * These FAB fields are reassigned by every setContentView, so they point at the buttons of the
     * shell built most recently.
     */
    public static FloatingActionButton fabNewMessage;
    public static FloatingActionButton fabCalendar;
    public static FloatingActionButton fabSearch;
    public static com.getbase.floatingactionbutton.FloatingActionButton firstFab;
    public static com.getbase.floatingactionbutton.FloatingActionButton secondFab;
    public static FloatingActionsMenu floatingActionsMenu;
    protected View mailFab;

    /**
     * The shell's views are found in setContentView and stay null until it runs.
     */
    protected DrawerLayout drawerLayout;
    protected ViewGroup activityContent;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected ImageView toolbarButton;
    protected View acBar;
    protected ImageView imageView;
    protected ImageView tabBg;
    protected TabLayout mTabLayout;
    protected TextView headerText;
    protected RecyclerView rv;

    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView rightMenu;
    /**
     * Parallel lists: index i of menuItems, menuIntents and menuFlags describes one left-menu row,
     * so rows are added only through addMenuItem.
     */
    private final List<HashMap<String, String>> menuItems = new ArrayList<>();
    private final List<Intent> menuIntents = new ArrayList<>();
    private final List<Integer> menuFlags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Connectivity is sampled once per creation and is not updated while the screen stays
        // open.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        isConnectedToInet = activeNetwork != null && activeNetwork.isConnected();
        // Set only while still null, so a value changed by one screen stays until the next menu
        // tap resets it.
        if (headerNoDataTitle == null) headerNoDataTitle = getString(R.string.no_any_data);
        // Runs before the subclass calls setContentView, which reads user to decide whether to
        // build the left menu.
        loadUser();
    }

    /**
     * Fills user and staffUser from the default account. When there is none, it clears both and
     * records in defUserFalse whether any account is saved at all.
     */
    private void loadUser() {
        Cursor defCursor = ConstantValues.getDefUserFromDB(this);
        localUsersDB localDB = new localUsersDB(this);
        SQLiteDatabase db = localDB.getReadableDatabase();
        // Only the first row of the default-account cursor is used.
        if (defCursor.moveToFirst()) {
            user = new User(defCursor.getString(defCursor.getColumnIndex("username")),
                    defCursor.getString(defCursor.getColumnIndex("name")),
                    defCursor.getInt(defCursor.getColumnIndex("password")),
                    defCursor.getString(defCursor.getColumnIndex("surname")),
                    defCursor.getInt(defCursor.getColumnIndex("userno")),
                    defCursor.getString(defCursor.getColumnIndex("usertype")),
                    defCursor.getInt(defCursor.getColumnIndex("sube")),
                    defCursor.getInt(defCursor.getColumnIndex("sezon")),
                    defCursor.getString(defCursor.getColumnIndex("server")),
                    defCursor.getString(defCursor.getColumnIndex("devre")));
            // sinif and firmakod are not constructor arguments, so they are set separately.
            user.setSinif(defCursor.getInt(defCursor.getColumnIndex("sinif")));
            user.setFirmaKod(defCursor.getInt(defCursor.getColumnIndex("firmakod")));
            // Cleared first, so a previous staff account's extras are never left attached to a
            // different user.
            staffUser = null;
            // User type "p" marks staff here, as in buildLeftMenu, and only then is staffTable
            // read by the account's userno. A staff account without a staffTable row keeps
            // staffUser null.
            if (user.getUserType().equals("p")) {
                Cursor staffCursor = db.rawQuery("SELECT * FROM staffTable WHERE userno=?",
                        new String[]{String.valueOf(user.getUserNo())});
                if (staffCursor.moveToFirst()) staffUser = new StaffUser(user, staffCursor);
                staffCursor.close();
            }
            defUserFalse = 0;
        } else {
            user = null;
            staffUser = null;
            Cursor all = db.rawQuery("SELECT * FROM activeUsersList", null);
            // Example: an empty activeUsersList gives -1; two saved accounts with none loaded as
            // default give 1.
            defUserFalse = all.getCount() == 0 ? -1 : 1;
            all.close();
        }
        // On both branches the cursors and the helper are closed before returning.
        defCursor.close();
        localDB.close();
    }

    /**
     * The layout passed in does not become the activity's content. The shell activity_drawer is
     * set instead, and layoutResID is inflated into its activityContent container. Every view
     * field is looked up here, so all of them are null until a subclass calls this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        activityContent = (ViewGroup) findViewById(R.id.activityContent);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarButton = (ImageView) findViewById(R.id.toolbarButton);
        acBar = findViewById(R.id.acBar);
        imageView = (ImageView) findViewById(R.id.backdrop);
        tabBg = (ImageView) findViewById(R.id.tabBg);
        mTabLayout = (TabLayout) findViewById(R.id.detail_tabs);
        // From here on the static FAB fields refer to this activity's buttons.
        fabNewMessage = (FloatingActionButton) findViewById(R.id.fabNewMessage);
        fabCalendar = (FloatingActionButton) findViewById(R.id.fabCalendar);
        fabSearch = (FloatingActionButton) findViewById(R.id.fabSearch);
        floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.floatingActionsMenu);
        firstFab = (com.getbase.floatingactionbutton.FloatingActionButton) findViewById(R.id.firstFab);
        secondFab = (com.getbase.floatingactionbutton.FloatingActionButton) findViewById(R.id.secondFab);
        mailFab = findViewById(R.id.mailFab);
        // The subclass layout is attached to activityContent after the shell's views are found. A
        // subclass can find its own views only after this call returns.
        getLayoutInflater().inflate(layoutResID, activityContent, true);

        setSupportActionBar(toolbar);
        // The toolbar's built-in title is hidden; screens write to toolbarTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toggle puts the drawer icon on the toolbar. syncState after addDrawerListener
        // matches the icon to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Without a loaded account the left drawer stays empty, but its adapter and click handling
        // are still set up below.
        if (user != null) {
            ((TextView) findViewById(R.id.drawerUserName)).setText(user.getName() + " " + user.getSurname());
            // A null, empty or one-character logoStr leaves the layout's own logo in place.
            if (logoStr != null && logoStr.length() > 1) {
                byte[] logo = Base64.decode(logoStr, Base64.DEFAULT);
                ((ImageView) findViewById(R.id.drawerLogo)).setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
            }
            // Fills the instance lists that the adapter below and openMenuItem both read.
            buildLeftMenu();
        }
        RecyclerView leftMenu = (RecyclerView) findViewById(R.id.leftMenu);
        leftMenu.setLayoutManager(new LinearLayoutManager(this));
        leftMenu.setAdapter(new CustomMenuItemRViewAdapter(menuItems, this));
        // The clicked row's adapter position indexes the three parallel lists.
        onItemClick(leftMenu, new OnMenuClick() {
            @Override
            public void onClick(int position) {
                openMenuItem(position);
            }
        });
        rightMenu = (RecyclerView) findViewById(R.id.rightMenu);
        rightMenu.setLayoutManager(new LinearLayoutManager(this));
        // The right drawer starts locked closed on every screen; only checkFlag unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    /**
     * Appends rows in display order, so call order sets both the drawer order and the list
     * indices. The calendar entry always comes first and the shared entries always come last.
     */
    private void buildLeftMenu() {
        addMenuItem(R.string.menu_viewpager_title, "calendar", new Intent(this, CollapsingToolbarDemo.class));
        // "p" accounts get the staff screens; every other account type gets the parent and pupil
        // screens.
        if (user.getUserType().equals("p")) {
            // staff
            addMenuItem(R.string.sleep_absenteesm, "sleep", new Intent(this, SleepAbsentActivity.class));
            addMenuItem(R.string.ogun_select, "apple_half", new Intent(this, MealsKindListActivity.class));
            addMenuItem(R.string.etud, "calendar", new Intent(this, EtudeStaffAbsentMain.class));
            addMenuItem(R.string.kasa, "money", new Intent(this, KasaActivity.class));
            addMenuItem(R.string.daily, "credit_card", new Intent(this, DailyPaymentActivity.class));
            addMenuItem(R.string.servis, "ra", new Intent(this, RoutesListActivity.class));
            addMenuItem(R.string.student_select, "group", new Intent(this, StudentListInPlacingActivity.class));
            // This entry and the ders_programi entry open the same class and differ only in the
            // type extra.
            addMenuItem(R.string.nobetler, "group", new Intent(this, TimeTableMain.class).putExtra("type", "nobet"));
            addMenuItem(R.string.homework_create, "plus_sign", new Intent(this, StaffClassSelect.class));
            addMenuItem(R.string.homework_control, "tick_ico", new Intent(this, StaffHomeworkControlActivity.class));
            // The only entry with flag value 1. It opens StaffClassSelect in pupil view, while the
            // homework_create entry opens the same class with 0.
            addMenuItem(R.string.student_view, "def_user", new Intent(this, StaffClassSelect.class), 1);
            addMenuItem(R.string.students, "magnifier", new Intent(this, StaffStudentActivity.class));
        } else {
            // parents and students
            addMenuItem(R.string.odev, "plus_sign", new Intent(this, HomeworkMain.class));
            addMenuItem(R.string.etud, "group", new Intent(this, EtudeMain.class));
            addMenuItem(R.string.yoklama, "today_apsend", new Intent(this, AttendanceMain.class));
            addMenuItem(R.string.faaliyet, "all_icon", new Intent(this, ActivityMain.class));
            // fees are the parent's (PaymentActivity loads nothing for a student)
            if (user.getUserType().equals("v")) addMenuItem(R.string.odeme, "money", new Intent(this, PaymentActivity.class));
            addMenuItem(R.string.online_odev, "web_folder_icon", new Intent(this, OnlineHomeworkBranchesList.class));
            addMenuItem(R.string.sinav, "tick_ico", new Intent(this, ExamMain.class));
            addMenuItem(R.string.yazili_konulari, "calendar", new Intent(this, WrittenExamination.class));
            addMenuItem(R.string.yazili_notlari, "edit", new Intent(this, WrittenNotesMain.class));
            addMenuItem(R.string.yazili_notlari_ders, "save", new Intent(this, WrittenNotesOwnMain.class));
            addMenuItem(R.string.servis, "bus", new Intent(this, ServiceActivity.class));
            addMenuItem(R.string.uyku, "sleep", new Intent(this, ParentSleepAttendanceActivity.class));
            addMenuItem(R.string.revir, "circle2", new Intent(this, InfirmaryListActivity.class));
            addMenuItem(R.string.rehber_ogretmen_gorus, "ic_discuss", new Intent(this, TeacherRemarkListActivity.class));
            addMenuItem(R.string.bultenler, "change_icon", new Intent(this, JournalListActivity.class));
        }
        addMenuItem(R.string.anket, "tick", new Intent(this, AnketListActivity.class));
        addMenuItem(R.string.bildirimlerim, "inimg", new Intent(this, NotificationListActivity.class));
        addMenuItem(R.string.chat, "ic_discuss", new Intent(this, ChatActivity.class));
        addMenuItem(R.string.ders_programi, "calendar", new Intent(this, TimeTableMain.class).putExtra("type", ""));
        addMenuItem(R.string.yemek, "apple_whole", new Intent(this, MealsMainActivity.class));
        addMenuItem(R.string.ayarlar, "edit", new Intent(this, SettingsMain.class));
        addMenuItem(R.string.users, "def_user", new Intent(this, ActiveUsersList.class));
    }

    private void addMenuItem(int title, String icon, Intent intent) {
        // Defaults the flag value to 0, so opening any other entry leaves pupil view.
        addMenuItem(title, icon, intent, 0);
    }

    // menuFlag: the value of flag while the entry's screen is open (1 only to view a pupil)
    private void addMenuItem(int title, String icon, Intent intent, int menuFlag) {
        // The three adds keep the lists the same length, since openMenuItem reads all three with
        // one position.
        menuItems.add(menuRow(getString(title), icon));
        menuIntents.add(intent);
        menuFlags.add(menuFlag);
    }

    // a row of CustomMenuItemRViewAdapter: title, badge count ("0": none), icon's drawable name
    private static HashMap<String, String> menuRow(String title, String icon) {
        // Each row gets its own map, so changing one row's badge does not touch another.
        HashMap<String, String> item = new HashMap<>();
        item.put("txt", title);
        item.put("index", "0");
        item.put("flag", icon);
        return item;
    }

    /**
     * Opens the tapped left-menu entry, setting the shared flag and title first.
     */
    private void openMenuItem(int position) {
        drawerLayout.closeDrawers();
        // flag and appTitle are set before startActivity, so the screen being started already sees
        // them.
        flag = menuFlags.get(position);
        appTitle = menuItems.get(position).get("txt");
        headerNoDataTitle = getString(R.string.no_any_data);
        startActivity(menuIntents.get(position));
        // Same slide animation as openStudentScreen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Leaves the pupil view when no pupil is chosen or the account is not staff; in the pupil view, the right
     * drawer lists the pupil's screens under the pupil's photo and name.
     */
    public void checkFlag() {
        // Example: flag 1 with student null, or with a non-staff account, drops back to 0, and the
        // right drawer stays locked.
        if (flag == 1 && (student == null || user == null || !user.getUserType().equals("p"))) flag = 0;
        // Without right-menu titles the drawer stays locked even in pupil view.
        if (flag != 1 || studentRightMenus == null) return;
        ((TextView) findViewById(R.id.studentName)).setText(student.getName() + " " + student.getSurname());
        // Without a photo, the layout's own image stays.
        if (studentImage != null) ((ImageView) findViewById(R.id.studentPhoto)).setImageBitmap(studentImage);
        final List<HashMap<String, String>> items = new ArrayList<>();
        // Right-menu rows reuse the left menu's row format with one fixed icon and no badge.
        for (String title : studentRightMenus) items.add(menuRow(title, "def_user"));
        rightMenu.setAdapter(new CustomMenuItemRViewAdapter(items, this));
        onItemClick(rightMenu, new OnMenuClick() {
            @Override
            public void onClick(int position) {
                // The title, not the position, selects the screen, so the order of
                // studentRightMenus does not have to match the screens array.
                openStudentScreen(studentRightMenus[position]);
            }
        });
        // The drawer is unlocked only after its contents are filled.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    // the right menu's titles are the screens' own titles (R.array.student_right_menu)
    private void openStudentScreen(String title) {
        // in the order of R.array.student_right_menu
        Class<?>[] screens = {TimeTableMain.class, HomeworkMain.class, AttendanceMain.class, EtudeMain.class, ExamMain.class,
                WrittenNotesMain.class, ActivityMain.class, PaymentActivity.class};
        // Looks up the tapped title's index in the string array and opens the class at that index;
        // for example, the array's third title opens AttendanceMain. The array and screens must
        // keep the same order and length.
        int i = Arrays.asList(getResources().getStringArray(R.array.student_right_menu)).indexOf(title);
        drawerLayout.closeDrawers();
        // Every pupil screen receives an empty type extra.
        startActivity(new Intent(this, screens[i]).putExtra("type", ""));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Receives the adapter position of a tapped menu row.
     */
    private interface OnMenuClick {
        void onClick(int position);
    }

    // the menu rows' adapter has no click listener of its own
    private static void onItemClick(final RecyclerView menu, final OnMenuClick listener) {
        // Sets a click listener on each row view as it is attached to the window.
        // getChildAdapterPosition is read at tap time, so a recycled view reports the row it shows
        // now.
        menu.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(menu.getChildAdapterPosition(view));
                    }
                });
            }

            // Nothing is undone on detach; the click listener is set again the next time the view
            // is attached.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the toolbar's drawer-icon tap and opens or closes the drawer; anything
        // else goes to the platform's own handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
