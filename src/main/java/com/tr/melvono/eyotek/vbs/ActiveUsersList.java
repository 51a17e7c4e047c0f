/*
 * Shows the accounts saved on the device as a list and lets the user switch to, refresh or remove
 * one. Each reload reads the activeUsersList and staffTable tables into static lists that are
 * indexed in the same order as the on-screen rows, so a row position can address every field of
 * its account. Tapping a row sends a login request, writes the reply to the local tables, reports
 * the login and makes that account the default before leaving. A long press asks for confirmation,
 * unregisters the device on the account's server, deletes the local rows and then reloads or opens
 * addUser. The shared `dialog` field carries one progress dialog across these asynchronous steps.
 */
package com.tr.melvono.eyotek.vbs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tr.melvono.eyotek.CustomViews.RoundedLetterView;
import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.Settings.SettingsMain;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * The activity reloads its list in onResume, so accounts added or removed in other screens show up
 * on return. Every position-based method depends on the static lists that the last readUserFromDB
 * call filled.
 */
public class ActiveUsersList extends AppCompatActivity {

    private final static String TAG = "ActiveUsersList";
    RecyclerView rv;
    /**
     * Row maps handed to the adapter, one per account, with the keys namesurname, avatar, devre,
     * school and isactive.
     */
    List<HashMap<String, String>> aList;
    /**
     * The static lists from here to isActiveList are parallel. Entry i in each list comes from the
     * i-th row of the last readUserFromDB query, and that method replaces all of them on every
     * call.
     */
    public static List<String> avatarList;
    public static List<String> usernameList;
    public static List<String> webpassList;
    public static List<String> userTypeList;
    public static List<String> schoolList;
    /**
     * Values from the integer "password" column. They are sent to the server as userKey.
     */
    public static List<Integer> passwords;
    public static List<String> devreList;
    /**
     * userno of each row. Deletes, updates and server requests use it as the account key, together
     * with usertype or webpass.
     */
    public static List<Integer> userNoList;
    public static List<String> isActiveList;
    CustomActiveUsersRViewAdapter customActiveUsersRViewAdapter;
    ImageView themeImageView;
    ImageView ovalImageView;

    TextView asTitleTextView;
    FloatingActionButton addUserFAB;
    /**
     * Display labels from the last reload, in the same order as the static lists. Also used to
     * find the header account's index.
     */
    String[] nameSurnameArray;
    /**
     * Shared progress dialog. updateUser and unregisterDevice create it. changeUser's
     * onPostExecute dismisses the one that updateUser showed, so the field must still hold that
     * dialog when changeUser finishes.
     */
    ProgressDialog dialog;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Maps userno to sube_ad from staffTable. It supplies the second text line for rows whose
     * usertype is "p".
     */
    private static HashMap<Integer, String> staffMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_users3);
        getIntent();

        // The Firebase token is read only to write it to the log.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        addUserFAB = (FloatingActionButton) findViewById(R.id.addUser);
        rv = (RecyclerView) findViewById(R.id.rv);
        themeImageView = (ImageView) findViewById(R.id.backdrop);
        ovalImageView = (ImageView) findViewById(R.id.ovalImage);
        asTitleTextView = (TextView) findViewById(R.id.asTitleTextView);
        asTitleTextView.setText(getString(R.string.users));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(getString(R.string.new_account));
        // With scroll and exit-until-collapsed, the header collapses as the list scrolls up and
        // stays collapsed under the toolbar.
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);


        // The floating button opens addUser with a slide animation and leaves this activity on the
        // back stack.
        addUserFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActiveUsersList.this, addUser.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });



    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("activeUsers State", "onResume");
        try {
            setToList();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read and discarded. Every selection goes to the superclass.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only delegates to invalidation, which does the actual reload.
     */
    public void setToList() throws ExecutionException, InterruptedException {

        invalidation();


    }

    /**
     * Resets all static lists and staffMap, runs the caller's query against activeUsersList and
     * appends each row's fields to the lists in cursor order. It returns the labels as an array
     * with the same indexing. The staff table is read in full into staffMap. Rows are appended,
     * never merged, so duplicate rows produce duplicate entries.
     */
    public static String[] readUserFromDB(String query, Context context) {

        List<String> nameSurname = new ArrayList<>();
        ActiveUsersList.avatarList = new ArrayList<>();
        ActiveUsersList.userNoList = new ArrayList<>();
        ActiveUsersList.devreList = new ArrayList<>();
        ActiveUsersList.isActiveList = new ArrayList<>();
        ActiveUsersList.schoolList = new ArrayList<>();
        ActiveUsersList.userTypeList = new ArrayList<>();
        ActiveUsersList.passwords = new ArrayList<>();
        ActiveUsersList.webpassList = new ArrayList<>();
        ActiveUsersList.usernameList = new ArrayList<>();
        ActiveUsersList.staffMap = new HashMap<>();
        String selectQuery = query;
        // The count and first name from the isActive=1 query are only logged. The header account
        // is found separately through readDefUserFromDB.
        String defQuery = "SELECT * FROM activeUsersList WHERE isActive=1";
        String selectStaff = "SELECT * FROM staffTable";
        localUsersDB localDB = new localUsersDB(context);
        String userType;
        SQLiteDatabase dbObject = localDB.getReadableDatabase();
        Cursor cursor2 = dbObject.rawQuery(selectQuery, null);
        Cursor defCursor = dbObject.rawQuery(defQuery, null);
        Cursor staffCursor = dbObject.rawQuery(selectStaff, null);
        Log.d("staff size ", staffCursor.getCount() + "");
        if (defCursor.moveToFirst()) {
            Log.d("NAME ", defCursor.getString(defCursor.getColumnIndex("name")));
        }
        Log.d("DefaultUser ", defCursor.getCount() + "");
        defCursor.close();

        while (cursor2.moveToNext()) {
            userType = cursor2.getString(cursor2.getColumnIndex("usertype"));
            String name = cursor2.getString(cursor2.getColumnIndex("name"));
            String surname = cursor2.getString(cursor2.getColumnIndex("surname"));
            String parent = "";
            // A usertype of "v", in any case, adds the parent suffix in parentheses. For example,
            // name "X" and surname "Y" with type "v" give "X Y (…)". Any other type gives "X Y "
            // with a trailing space.
            if (userType.equalsIgnoreCase("v")) {
                parent = "(" + context.getString(R.string.parent) + ")";
            }
            String namesurname = name + " " + surname + " " + parent;
            String avatar = cursor2.getString(cursor2.getColumnIndex("avatar"));
            String devre = cursor2.getString(cursor2.getColumnIndex("devre"));
            String school = cursor2.getString(cursor2.getColumnIndex("server"));
            // The password column is read as an int and later sent as userKey.
            int pass = cursor2.getInt(cursor2.getColumnIndex("password"));


            ActiveUsersList.userNoList.add(cursor2.getInt(cursor2.getColumnIndex("userno")));
            ActiveUsersList.passwords.add(pass);
            ActiveUsersList.avatarList.add(avatar);
            ActiveUsersList.devreList.add(devre);
            ActiveUsersList.schoolList.add(school);
            ActiveUsersList.userTypeList.add(userType);
            ActiveUsersList.webpassList.add(cursor2.getString(cursor2.getColumnIndex("webpass")));
            ActiveUsersList.isActiveList.add(cursor2.getString(cursor2.getColumnIndex("isActive")));
            ActiveUsersList.usernameList.add(cursor2.getString(cursor2.getColumnIndex("username")));

            nameSurname.add(namesurname);


        }

        cursor2.close();

        // Later staff rows with the same userno overwrite earlier ones in the map.
        while (staffCursor.moveToNext()) {
            ActiveUsersList.staffMap.put(new Integer(staffCursor.getInt(staffCursor.getColumnIndex("userno"))), staffCursor.getString(staffCursor.getColumnIndex("sube_ad")));
        }

        localDB.close();
        // The array length equals the number of rows read. An empty table gives a zero-length
        // array, which invalidation treats as "no accounts".
        String[] nameSurnameArray = new String[nameSurname.size()];
        nameSurname.toArray(nameSurnameArray);
        Log.d("UserNo List ", ActiveUsersList.userNoList.toString());
        Log.d("DB NameSurname: ", nameSurname.toString());
        Log.d("DB Avatar: ", avatarList.toString());
        Log.d("DB Devre: ", devreList.toString());
        Log.d("DB School ", schoolList.toString());
        Log.d("DB userTpe ", userTypeList.toString());

        return nameSurnameArray;
    }

    /**
     * Builds the label of the default account in exactly the same format as readUserFromDB,
     * including the trailing space and parent suffix, so findUserInArray can match it. Returns
     * null when the cursor from ConstantValues.getDefUserFromDB is empty.
     */
    public String readDefUserFromDB() {
        String namesurname = null;
        Cursor defCursor = ConstantValues.getDefUserFromDB(this);
        if (defCursor.moveToFirst()) {
            String userType = defCursor.getString(defCursor.getColumnIndex("usertype"));
            String name = defCursor.getString(defCursor.getColumnIndex("name"));
            String surname = defCursor.getString(defCursor.getColumnIndex("surname"));
            String parent = "";
            if (userType.equalsIgnoreCase("v")) {
                parent = "(" + getString(R.string.parent) + ")";
            }
            namesurname = name + " " + surname + " " + parent;
            Log.d("NAME ", defCursor.getString(defCursor.getColumnIndex("name")));
            Log.d("Default User", namesurname);
        }
        Log.d("DefaultUser ", defCursor.getCount() + "");
        defCursor.close();
        return namesurname;
    }

    /**
     * Asks for confirmation first. Only the positive button starts unregistering, and it passes
     * "account" so the list reloads afterwards. The cancel button has no listener and just closes
     * the dialog.
     */
    public void deleteUser(final int position, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirmTitleDelete);
        builder.setIcon(R.drawable.logout);
        builder.setMessage(R.string.confirmDeleteMessage);
        builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unregisterDevice(context, position, "account");
                Log.d("UserPosition2bDeleted ", position + "");
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);

        builder.show();


    }

    /**
     * Unregisters the device for the account at `position` in the background, then deletes its
     * local rows on the main thread. The value `to` picks the next step: "account" reloads the
     * list, and any other value opens addUser. `position` must still index the same account in the
     * static lists when onPostExecute runs.
     */
    public void unregisterDevice(final Context context, final int position, final String to) {

        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = new ProgressDialog(ActiveUsersList.this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setMessage(getString(R.string.user_deleting_message));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // If URL encoding throws, the task returns "[]" instead of a server reply.
                String res = "[]";
                String regid = ConstantValues.getRegistrationId(context);

                try {
                    res = deleteDeviceFromServer(regid, position);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return res;
            }

            @Override
            protected void onPostExecute(String resGCM) {
                super.onPostExecute(resGCM);
                dialog.dismiss();
                String res = resGCM;
                // A null reply becomes "-1" before it goes to ConstantValues.checkForError.
                if (resGCM == null) {
                    resGCM = "-1";
                }
                res = ConstantValues.checkForError(resGCM, getApplicationContext());

                // A checked result of "0" shows successful_register, "1" shows
                // previously_registered, and anything else shows successful_unregister.
                if (res.equals("0")) {
                    resGCM = getString(R.string.successful_register);
                } else if (res.equals("1")) {
                    resGCM = getString(R.string.previously_registered);
                } else {
                    resGCM = getString(R.string.successful_unregister);
                }
                Toast.makeText(getApplicationContext(), resGCM, Toast.LENGTH_SHORT).show();

                // The local delete runs whatever the server answered, so the account always leaves
                // the device list.
                localUsersDB localDB = new localUsersDB(context);
                SQLiteDatabase dbObject = localDB.getWritableDatabase();
                // Matches both userno and usertype, so a row with the same userno but a different
                // type is kept.
                dbObject.execSQL("delete from activeUsersList where userno=" + String.valueOf(ActiveUsersList.userNoList.get(position)) + " AND usertype='" + ActiveUsersList.userTypeList.get(position) + "'");
                // For type "p", the matching staffTable row is removed as well, so staffMap no
                // longer holds its branch name.
                if (ActiveUsersList.userTypeList.get(position).equalsIgnoreCase("p")) {
                    dbObject.execSQL("delete from staffTable where userno=" + String.valueOf(ActiveUsersList.userNoList.get(position)));
                }
                dbObject.close();
                localDB.close();

                if (to.equalsIgnoreCase("account")) {
                    try {
                        invalidation();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(ActiveUsersList.this, addUser.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        };

        asyncTask.execute();


    }

    /**
     * Builds the registration request with oType=r and sends it on a background task. The reply is
     * fetched but never read.
     */
    private void updateRegID(final String regid, int position) throws UnsupportedEncodingException {
        StringBuilder finalUri = new StringBuilder();

        finalUri.append("http://").append(schoolList.get(position)).append("/api/Parent/PhoneRegisterIdService?")
                .append("userNo=").append(userNoList.get(position))
                .append("&userKey=").append(ActiveUsersList.passwords.get(position))
                .append("&regId=").append(regid)
                .append("&os=a")
                .append("&target=").append(ActiveUsersList.userTypeList.get(position))
                .append("&model=").append(URLEncoder.encode(ConstantValues.getDeviceName(), "UTF-8"))
                .append("&oType=").append("r");

        Log.d(TAG, "http://" + schoolList.get(position) + "/api/Parent/PhoneRegisterIdService");
        AsyncTask<String, Void, String> addAsync = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... uris) {
                String res = ConstantValues.fetchDataFromUri(uris[0]);

                return res;
            }


        };
        addAsync.execute(finalUri.toString());

    }


    /**
     * Same request as updateRegID but with oType=u. It runs on the caller's thread, which here is
     * unregisterDevice's doInBackground, and returns the raw reply. Only the device model is
     * URL-encoded.
     */
    private String deleteDeviceFromServer(final String regid, int position) throws UnsupportedEncodingException {
        StringBuilder finalUri = new StringBuilder();

        finalUri.append("http://").append(schoolList.get(position)).append("/api/Parent/PhoneRegisterIdService?")
                .append("userNo=").append(userNoList.get(position))
                .append("&userKey=").append(ActiveUsersList.passwords.get(position))
                .append("&regId=").append(regid)
                .append("&os=a")
                .append("&target=").append(ActiveUsersList.userTypeList.get(position))
                .append("&model=").append(URLEncoder.encode(ConstantValues.getDeviceName(), "UTF-8"))
                .append("&oType=").append("u");

        Log.d(TAG, "http://" + schoolList.get(position) + "/api/Parent/PhoneRegisterIdService");
        String res = ConstantValues.fetchDataFromUri(finalUri.toString());

        return res;
    }

    /**
     * Reloads the whole screen. It reads all accounts, either hands off to addUser or builds the
     * row maps and a new adapter, and then sets the header title and avatar from the default
     * account.
     */
    public void invalidation() throws ExecutionException, InterruptedException {

        nameSurnameArray = readUserFromDB("SELECT * FROM activeUsersList", this);
        // With no stored accounts, addUser is opened and the adapter and header are not rebuilt.
        if (nameSurnameArray.length == 0) {
            Intent addUserIntent = new Intent(getApplication(), addUser.class);
            startActivity(addUserIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {

            aList = new ArrayList<>();
            Log.d("nameSurname Length ", "" + nameSurnameArray.length);
            // Row maps are built by index so that adapter position i still matches entry i of the
            // static lists.
            for (int i = 0; i < nameSurnameArray.length; i++) {
                HashMap<String, String> hm = new HashMap<>();
                hm.put("namesurname", nameSurnameArray[i]);
                hm.put("avatar", avatarList.get(i));
                // Staff rows ("p") show their branch name from staffMap, and the other types show
                // devre. A "p" account with no staffTable row gets a null second line.
                if (userTypeList.get(i).equalsIgnoreCase("p")) {
                    hm.put("devre", staffMap.get(userNoList.get(i)));
                } else {
                    hm.put("devre", devreList.get(i));
                }
                hm.put("school", schoolList.get(i));
                hm.put("isactive", isActiveList.get(i));
                aList.add(hm);
            }
            Log.d("Log aList", aList.toString());

            // A new adapter is created on every reload rather than updating the old one.
            customActiveUsersRViewAdapter = new CustomActiveUsersRViewAdapter(aList, getApplicationContext());
            rv.setAdapter(customActiveUsersRViewAdapter);
            rv.setLayoutManager(new LinearLayoutManager(this));

            String defUser = readDefUserFromDB();
            if (defUser != null) {
                AsyncTask<String, Bitmap, Bitmap> b64ToBitmap = new AsyncTask<String, Bitmap, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        byte[] decodedByteArray = Base64.decode(params[0], Base64.DEFAULT);
                        Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
                        return myBitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);


                    }
                };
                collapsingToolbar.setTitle(defUser);
                // Finds the default account's row by comparing labels case-insensitively. It
                // relies on both labels being built the same way.
                int index = findUserInArray(nameSurnameArray, defUser);
                String avaString = avatarList.get(index);
                // A one-character avatar string, such as the "0" that updateUser stores when no
                // photo is returned, means "no image" and shows def_user. Anything longer is
                // decoded as Base64.
                if (avaString.length() != 1) {
                    // get() blocks the calling thread until the Base64 decode on the background
                    // task has finished.
                    Bitmap ava = b64ToBitmap.execute(avaString).get();
                    ovalImageView.setImageBitmap(ava);
                } else {
                    ovalImageView.setImageResource(R.drawable.def_user);
                }

            } else {
                // No default account: the header shows the new-account title and the avatar is
                // hidden.
                collapsingToolbar.setTitle(getString(R.string.new_account));
                ovalImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the active flag on every row first and then sets it on rows matching the name and
     * surname. Reversing the two statements would clear the account just chosen. Every row with
     * the same name and surname becomes active.
     */
    public void changeUser(String name, String surname) {
        Log.d("Name ", name);
        Log.d("Surname ", surname);
        localUsersDB localDB = new localUsersDB(getApplicationContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        dbObject.execSQL("UPDATE activeUsersList SET isActive='0' WHERE isActive='1'");
        dbObject.execSQL("UPDATE activeUsersList SET isActive='1' WHERE name=? AND surname=?", new Object[]{name, surname});
        dbObject.close();
        localDB.close();


    }

    /**
     * Makes the account at `position` the default in the background through
     * ConstantValues.changeDefUser, then leaves this screen. If the password must be changed, it
     * opens SettingsMain with pos=1 and passchange=1 and does not update the registration id.
     * Otherwise it sends the registration id for the account and opens CollapsingToolbarDemo. The
     * activity finishes in both cases.
     */
    public void changeUser(final int position, final boolean needChangePass) throws ExecutionException, InterruptedException {

        AsyncTask<Void, Void, Void> changeAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                ConstantValues.changeDefUser(getApplicationContext(), userNoList.get(position), userTypeList.get(position));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Dismisses the progress dialog that updateUser showed before the login request.
                dialog.dismiss();
                String regid = ConstantValues.getRegistrationId(ActiveUsersList.this);
                Log.d("RegisterID: ", regid);
                Intent intent;
                if (needChangePass) {
                    intent = new Intent(ActiveUsersList.this, SettingsMain.class);
                    intent.putExtra("pos", 1);
                    intent.putExtra("passchange", 1);
                } else {
                    try {
                        updateRegID(regid, position);
                        // The registration id is stored in ConstantValues once the request has
                        // been queued. No reply is awaited.
                        ConstantValues.registerId = regid;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    intent = new Intent(ActiveUsersList.this, CollapsingToolbarDemo.class);
                    // Resets the static flag in DrawerActivity before its screen flow starts.
                    DrawerActivity.flag = 0;



                }

                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);


                ActiveUsersList.this.finish();


            }
        };

        changeAsync.execute();

    }

    // Returns the index of the first case-insensitive match, or -1 if none.
    public int findUserInArray(String[] array, String searchedString) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(searchedString)) {
                return i;
            }
        }
        return -1;
    }

    // Every key except back is consumed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
               // Only the back key reaches the superclass, so normal back handling and the
               // onBackPressed animation still run.
               return super.onKeyDown(keyCode, event);

        }

        return true;
    }

    /**
     * Logs in again with the stored credentials of the account at `position`. Staff ("p") log in
     * with their username and every other type with their userno. For example, type "s" with
     * userno 42 sends userName=42. webpass is URL-encoded. The reply decides whether the account
     * is refreshed and selected, removed, or opened in a browser.
     */
    public void updateUser(final int position) throws UnsupportedEncodingException {
        StringBuilder finalUri = new StringBuilder();

        finalUri.append("http://").append(schoolList.get(position)).append("/api/Login/LoginToSystem?")
                .append("userName=").append(
                userTypeList.get(position).equalsIgnoreCase("p")
                        ? usernameList.get(position)
                        : userNoList.get(position))
                .append("&password=").append(URLEncoder.encode(webpassList.get(position), "UTF-8"));

        Log.d("authentication uri ", "http://" + schoolList.get(position) + "/api/Login/LoginToSystem");

        // The dialog is created here and shown in onPreExecute. Later steps dismiss it on every
        // branch.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);


        AsyncTask<String, Void, String> addAsync = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected String doInBackground(String... uri) {
                Log.d("AddUser ThreadStart ", "ok");
                // "[-1]" stands for no network when the request is skipped, and the result handler
                // checks for it.
                String res = "[-1]";
                if (isNetworkAvailable()) {
                    res = ConstantValues.fetchDataFromUri(uri[0]);
                    Log.d("AddUser res ", res);
                }
                return res;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                String responseText = ConstantValues.checkForError(res, getApplicationContext());
                boolean passExpired = false;
                // After checkForError, "[-1]" shows an internet-problem alert. "[]" means the
                // login returned nothing, so the account is unregistered and deleted, and
                // "adduser" sends the user on to addUser. Any other text is parsed as the
                // account's data.
                if (responseText.equalsIgnoreCase("[-1]")) {
                    ConstantValues.messageAlert(getString(R.string.internet_problem_title), getString(R.string.internet_problem_msg), ActiveUsersList.this);
                    dialog.dismiss();

                } else if (responseText.equalsIgnoreCase("[]")) {

                    // The dialog is dismissed before unregisterDevice creates and shows a new one
                    // in the same field.
                    dialog.dismiss();
                    unregisterDevice(getApplicationContext(), position,"adduser");


                } else {
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(responseText);
                    String userType = jsonParserLocal.jsonParserToString("UserType");
                    // Keeps only the first character of UserType, in lower case. For example, a
                    // value starting with "P" becomes "p", the key used for staff elsewhere.
                    userType = String.valueOf(userType.charAt(0)).toLowerCase();
                    int sinif = 0;
                    String devre = "";
                    String ad = jsonParserLocal.jsonParserToString("ADI");
                    String soyad = jsonParserLocal.jsonParserToString("SOYADI");
                    int sezon = jsonParserLocal.jsonParserToInt("sezon");
                    int sube = jsonParserLocal.jsonParserToInt("sube");
                    jsonParserLocal.jsonParserToInt("subelerGrup");
                    int firmakod = jsonParserLocal.jsonParserToInt("firmaKod");
                    String avaLink = jsonParserLocal.jsonParserToString("photo");
                    DrawerActivity.logoStr = jsonParserLocal.jsonParserToString("Logo");
                    // A missing or empty photo is stored as "0". As a one-character string, the
                    // row and the header show it as "no image".
                    if (avaLink == null || avaLink.length() == 0) {
                        avaLink = "0";
                    }

                    // The login is reported before the type branches, so it is sent even when a
                    // staff link is opened in a browser instead.
                    updateCounterFromServer(position,sezon);


                    if (userType.equals("p")) {
                        String link = jsonParserLocal.jsonParserToString("Link");
                        // A staff reply whose Link is longer than 10 characters opens host + "/" +
                        // link in a browser and returns. No local update or account switch happens
                        // on that path.
                        if (link.length() > 10) {
                            dialog.dismiss();
                            String uri = "http://" + schoolList.get(position) + link;
                            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + schoolList.get(position) + "/" + link));
                            startActivity(web);
                            return;
                        } else {

                            // Staff details are written to the staffTable row for this userno.
                            // That row feeds staffMap on the next reload.
                            ContentValues conValuesStaff = new ContentValues();
                            int ik_no;
                            String sube_ad;
                            int subegrupalt;
                            int subegrupust;
                            String brans;
                            String yetki;
                            String yetkiSK;
                            int subegrup;
                            int gorevno;
                            String menus;
                            String tarihStr;
                            int menu;
                            String subelerStaff ;


                            ik_no = jsonParserLocal.jsonParserToInt("ik_no");
                            sube_ad = jsonParserLocal.jsonParserToString("SubeAd");
                            subegrupalt = jsonParserLocal.jsonParserToInt("SubeGrupAlt");
                            subegrupust = jsonParserLocal.jsonParserToInt("SubeGrupUst");
                            brans = jsonParserLocal.jsonParserToString("Brans");
                            yetki = jsonParserLocal.jsonParserToString("Yetki");
                            yetkiSK = jsonParserLocal.jsonParserToString("YetkiSK");
                            subegrup = jsonParserLocal.jsonParserToInt("subegrup");
                            gorevno = jsonParserLocal.jsonParserToInt("gorevno");
                            jsonParserLocal.jsonParserToDate("tarih");
                            Calendar.getInstance().getTime();
                            // passExpired is only read on the staff path, so for every other type
                            // it stays false and changeUser goes straight to the main screen.
                            passExpired = jsonParserLocal.jsonParserToBoolean("SifreEski");
                             menus = jsonParserLocal.jsonParserToString("Menus");
                             tarihStr = jsonParserLocal.jsonParserToString("tarih");
                             menu = jsonParserLocal.jsonParserToInt("menu");
                             subelerStaff = jsonParserLocal.jsonParserToString("Subeler");
                            Log.d("ActiveUsersList", subelerStaff);
                            conValuesStaff.put("ik_no", ik_no);
                            conValuesStaff.put("sube_ad", sube_ad);
                            conValuesStaff.put("subegrupalt", subegrupalt);
                            conValuesStaff.put("subegrupust", subegrupust);
                            conValuesStaff.put("branch", brans);
                            conValuesStaff.put("yetki", yetki);
                            conValuesStaff.put("yetkisk", yetkiSK);
                            conValuesStaff.put("subegrup", subegrup);
                            conValuesStaff.put("gorevno", gorevno);
                            conValuesStaff.put("menus",menus);
                            conValuesStaff.put("tarih", tarihStr);
                            conValuesStaff.put("menu", menu);
                            conValuesStaff.put("subeler", subelerStaff);
                            updateStaffToDB(conValuesStaff, userNoList.get(position));


                        }
                    } else {
                        // SINIF must be numeric text, otherwise parseInt throws. Staff keep sinif
                        // 0 and an empty devre.
                        sinif = Integer.parseInt(jsonParserLocal.jsonParserToString("SINIF"));
                        devre = jsonParserLocal.jsonParserToString("DEVRE");
                    }

                    Log.d("Name RES ", ad);
                    Log.d("Surname RES ", soyad);
                    Log.d("sezon RES ", sezon + "");
                    Log.d("sube RES ", sube + "");
                    Log.d("UserType RES ", userType);


                    ContentValues conValues = new ContentValues();
                    conValues.put("surname", soyad);
                    conValues.put("name", ad);
                    conValues.put("sube", sube);
                    conValues.put("sezon", sezon);
                    conValues.put("devre", devre);
                    conValues.put("usertype", userType);
                    conValues.put("avatar", avaLink);
                    conValues.put("sinif", sinif);
                    conValues.put("firmakod", firmakod);

                    // Writes the refreshed fields to the row matched by userno and stored webpass,
                    // then switches the default account to this one.
                    updateDB(conValues, position);
                    conValues.clear();

                    try {
                        changeUser(position, passExpired);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }
        };

        addAsync.execute(finalUri.toString());

    }


    /**
     * Reports the login to the server with eyotek=false, platform=a and the season taken from the
     * login reply. It runs on a background task and ignores the reply.
     */
    public void updateCounterFromServer(final int position, final int sezon) {

        StringBuilder finalUri = new StringBuilder();
        finalUri.append("http://").append(schoolList.get(position)).append("/api/Login/SaveLoginSystem?")
                .append("userNo=").append(userNoList.get(position))
                .append("&userKey=").append(passwords.get(position))
                .append("&userType=").append(userTypeList.get(position))
                .append("&eyotek=").append(false)
                .append("&platform=a")
                .append("&sezon=").append(sezon);
        AsyncTask<String, Void, String> dataAsync = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... uris) {
                String res = ConstantValues.fetchDataFromUri(uris[0]);

                return res;
            }


        };
        dataAsync.execute(finalUri.toString());
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network as well as when it is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Updates the activeUsersList row that has both this userno and the webpass stored at
     * `position`. If no row has that pair, nothing changes. A SQLiteException is only logged.
     */
    public void updateDB(ContentValues conValues, int position) {
        localUsersDB localDB = new localUsersDB(getApplicationContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        try {
            dbObject.update("activeUsersList", conValues, "userno = ? AND webpass = ?", new String[]{"" + String.valueOf(userNoList.get(position)), webpassList.get(position)});
            Log.d("DATABASE", "USER Updated SUCCESSFULLY");
        } catch (SQLiteException e) {
            Log.d("Database", "DB ERROR");
        }
        localDB.close();
        dbObject.close();
    }

    /**
     * Updates the staffTable row with this userno. It does not insert a row when none exists, and
     * a SQLiteException is only logged.
     */
    public void updateStaffToDB(ContentValues conValues, int userno) {
        localUsersDB localDB = new localUsersDB(getApplicationContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        try {
            dbObject.update("staffTable", conValues, "userno = ? ", new String[]{"" + userno});
            Log.d("DATABASE", "STAFF UPDATED SUCCESSFULLY");
        } catch (SQLiteException e) {
            Log.d("Database", "DB ERROR");
        }
        localDB.close();
        dbObject.close();
    }

    /**
     * Renders the row maps built by invalidation. Because those maps were built in the same order,
     * each adapter position is also an index into the activity's static lists. Tap and long press
     * call updateUser and deleteUser with that position.
     */
    class CustomActiveUsersRViewAdapter extends ViewHolderAnimator<CustomActiveUsersRViewAdapter.UserHolder> {
        private List<HashMap<String, String>> aList;


        public CustomActiveUsersRViewAdapter(List<HashMap<String, String>> aList, Context context) {
            super(context);
            this.aList = aList;
        }

        @Override
        public CustomActiveUsersRViewAdapter.UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.placeholder_in_userlist, parent, false);
            UserHolder userHolder = new UserHolder(view);

            return userHolder;

        }

        @Override
        public void onBindViewHolder(UserHolder userHolder, final int position) {
            // The listeners capture the bound position, which indexes the static lists from the
            // reload that created this adapter.
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        updateUser(position);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
            userHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("Touch", "Long Touch");
                    deleteUser(position, ActiveUsersList.this);
                    return true;
                }
            });

            AsyncTask<String, Bitmap, Bitmap> b64ToBitmap = new AsyncTask<String, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    byte[] decodedByteArray = Base64.decode(params[0], Base64.DEFAULT);
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(decodedByteArray, 0, decodedByteArray.length);
                    return myBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);

                }
            };
            String namesurnameStr = aList.get(position).get("namesurname");
            userHolder.nameSurname.setText(namesurnameStr);
            userHolder.devre.setText(aList.get(position).get("devre"));
            userHolder.school.setText(aList.get(position).get("school"));
            // Only "0" hides the selected mark. Any other isactive value shows it.
            if (aList.get(position).get("isactive").equals("0")) {
                userHolder.selectedSign.setVisibility(View.GONE);
            } else {
                userHolder.selectedSign.setVisibility(View.VISIBLE);
            }
            String avaString = aList.get(position).get("avatar");
            // Same one-character rule as the header. Longer strings are decoded as Base64,
            // blocking until the background decode returns. Otherwise the first character of the
            // label is shown in the letter view.
            if (avaString.length() != 1) {
                userHolder.roundedLetter.setVisibility(View.GONE);
                try {
                    Bitmap ava = b64ToBitmap.execute(avaString).get();
                    userHolder.avatar.setImageBitmap(ava);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            else {
                userHolder.roundedLetter.setVisibility(View.VISIBLE);
                userHolder.roundedLetter.setTitleText(String.valueOf(namesurnameStr.charAt(0)));

            }

            // Passes the row and its position to setAnimation inherited from ViewHolderAnimator.
            setAnimation(userHolder.itemView,position);
        }

        @Override
        public int getItemCount() {
            return aList.size();
        }

        /**
         * Looks up each row's child views once when the row layout is inflated, so binding does
         * not repeat the lookups.
         */
        class UserHolder extends RecyclerView.ViewHolder {
            TextView nameSurname;
            ImageView avatar;
            TextView devre;
            TextView school;
            ImageView selectedSign;
            RoundedLetterView roundedLetter;

            public UserHolder(View itemView) {
                super(itemView);

                nameSurname = (TextView) itemView.findViewById(R.id.nameSurname);
                avatar = (ImageView) itemView.findViewById(R.id.avatar);
                devre = (TextView) itemView.findViewById(R.id.devre);
                school = (TextView) itemView.findViewById(R.id.school);
                selectedSign = (ImageView) itemView.findViewById(R.id.selectedSign);
                roundedLetter = (RoundedLetterView) itemView.findViewById(R.id.avatarLetter);

            }
        }
    }

}
