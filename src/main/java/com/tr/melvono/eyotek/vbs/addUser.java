/*
 * Signs in a new account from the server address, user name and password typed on the screen.
 * login checks the fields and sends them to the server's LoginToSystem call on a background task.
 * onPostExecute then sorts the answer into a failed call, no network, a wrong login or a success.
 * On success storeUser writes the account to the local database (plus a staffTable row for a "p"
 * account) and makes it the active one. registerDevice then reports the login and the push token
 * and opens either the settings screen or home. The progress dialog made in onCreate is shown and
 * dismissed around the login call only.
 */
package com.tr.melvono.eyotek.vbs;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.Settings.SettingsMain;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Adds an account: the school's server address, the user name (staff) or user number (parents, students)
 * and the password are checked with the server's login; the account is stored, made the active one and
 * the device is registered for notifications.
 */
public class addUser extends AppCompatActivity {

    private EditText serverText;
    private EditText userNameText;
    private EditText passwordText;
    /**
     * Made once in onCreate and reused by every login attempt; an outside tap does not dismiss it
     * while the call runs.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        serverText = (EditText) findViewById(R.id.serverText);
        userNameText = (EditText) findViewById(R.id.userNameText);
        passwordText = (EditText) findViewById(R.id.passwordText);
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The encoding exception is only logged; URLEncoder does not throw it in practice
                // because UTF-8 is a charset every Java platform supports.
                try {
                    login();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void login() throws UnsupportedEncodingException {
        // Server and user name are trimmed, but the password is kept as typed, so leading or
        // trailing spaces stay part of it.
        final String server = serverText.getText().toString().trim();
        final String userName = userNameText.getText().toString().trim();
        final String webpass = passwordText.getText().toString();
        // Any empty field stops here with an alert and no network call; a password made only of
        // spaces passes because it was not trimmed.
        if (server.length() == 0 || userName.length() == 0 || webpass.length() == 0) {
            ConstantValues.messageAlert(getString(R.string.new_account), getString(R.string.blank_msg_warning), this);
            return;
        }
        String uri = "http://" + server + "/api/Login/LoginToSystem?userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(webpass, "UTF-8");

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected String doInBackground(String... uri) {
                // "[-1]" marks no network. It is not one of the codes checkForError replaces, so
                // it reaches onPostExecute unchanged and picks the internet-problem alert.
                String res = "[-1]";
                if (isNetworkAvailable()) {
                    res = ConstantValues.fetchDataFromUri(uri[0]);
                }
                return res;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                dialog.dismiss();
                // checkForError hands back "[]" for null, "-100" or "-101", so a changed string
                // means the call failed. Comparing with res first keeps a real "[]" from the
                // server (a wrong login) apart from a failure turned into "[]".
                String responseText = ConstantValues.checkForError(res, getApplicationContext());
                if (!responseText.equals(res)) {
                    return; // the call failed: checkForError has told the user
                } else if (responseText.equalsIgnoreCase("[-1]")) {
                    ConstantValues.messageAlert(getString(R.string.internet_problem_title), getString(R.string.internet_problem_msg), addUser.this);
                } else if (responseText.equalsIgnoreCase("[]")) {
                    ConstantValues.messageAlert(getString(R.string.new_account), getString(R.string.login_failed), addUser.this);
                } else {
                    // Anything else is taken as the login record; storeUser runs on the UI thread
                    // after the dialog is gone.
                    storeUser(new JsonParserLocal(responseText), server, userName, webpass);
                }
            }
        }.execute(uri);
    }

    private void storeUser(JsonParserLocal jsonParserLocal, String server, String userName, String webpass) {
        // Only the first character of UserType is kept, lowercased, so "P" becomes "p". This
        // letter chooses the staff branch below and, together with userNo, identifies the
        // account's row.
        String userType = String.valueOf(jsonParserLocal.jsonParserToString("UserType").charAt(0)).toLowerCase();
        int userNo = jsonParserLocal.jsonParserToInt("userNo");
        int userKey = jsonParserLocal.jsonParserToInt("userKey");
        int sezon = jsonParserLocal.jsonParserToInt("sezon");
        String avaLink = jsonParserLocal.jsonParserToString("photo");
        // Set on DrawerActivity before anything is stored, so it changes even when the Link branch
        // below stores nothing.
        DrawerActivity.logoStr = jsonParserLocal.jsonParserToString("Logo");
        // An empty photo is stored as "0", so the avatar column never holds an empty string.
        if (avaLink.length() == 0) {
            avaLink = "0";
        }
        // Only a "p" answer can set this; every other account type goes straight to home after
        // registration.
        boolean passExpired = false;

        localUsersDB localDB = new localUsersDB(getApplicationContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        ContentValues conValues = new ContentValues();
        if (userType.equals("p")) {
            String link = jsonParserLocal.jsonParserToString("Link");
            // A Link longer than ten characters opens that page of the server in the browser
            // instead. The database is closed and nothing is stored, made active or registered.
            if (link.length() > 10) {
                localDB.close();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + server + "/" + link)));
                return;
            }
            passExpired = jsonParserLocal.jsonParserToBoolean("SifreEski");
            ContentValues conValuesStaff = new ContentValues();
            conValuesStaff.put("userno", userNo);
            conValuesStaff.put("ik_no", jsonParserLocal.jsonParserToInt("ik_no"));
            conValuesStaff.put("sube_ad", jsonParserLocal.jsonParserToString("SubeAd"));
            conValuesStaff.put("subegrupalt", jsonParserLocal.jsonParserToInt("SubeGrupAlt"));
            conValuesStaff.put("subegrupust", jsonParserLocal.jsonParserToInt("SubeGrupUst"));
            conValuesStaff.put("branch", jsonParserLocal.jsonParserToString("Brans"));
            conValuesStaff.put("yetki", jsonParserLocal.jsonParserToString("Yetki"));
            conValuesStaff.put("yetkisk", jsonParserLocal.jsonParserToString("YetkiSK"));
            conValuesStaff.put("subegrup", jsonParserLocal.jsonParserToInt("subegrup"));
            conValuesStaff.put("gorevno", jsonParserLocal.jsonParserToInt("gorevno"));
            conValuesStaff.put("menus", jsonParserLocal.jsonParserToString("Menus"));
            conValuesStaff.put("tarih", jsonParserLocal.jsonParserToString("tarih"));
            conValuesStaff.put("menu", jsonParserLocal.jsonParserToInt("menu"));
            conValuesStaff.put("subeler", jsonParserLocal.jsonParserToString("Subeler"));
            // Deleting this userno's staff row before inserting keeps one row per staff member
            // when the same account is added again.
            dbObject.delete("staffTable", "userno = ?", new String[]{String.valueOf(userNo)});
            dbObject.insert("staffTable", null, conValuesStaff);
            // Staff rows get an empty devre and sinif 0, since DEVRE and SINIF are read only for
            // the other account types.
            conValues.put("devre", "");
            conValues.put("sinif", 0);
        } else {
            conValues.put("devre", jsonParserLocal.jsonParserToString("DEVRE"));
            conValues.put("sinif", Integer.parseInt(jsonParserLocal.jsonParserToString("SINIF")));
        }
        conValues.put("userno", userNo);
        conValues.put("username", userName);
        conValues.put("webpass", webpass);
        // The column named password holds the numeric userKey from the answer, while the typed
        // password goes to webpass.
        conValues.put("password", userKey);
        conValues.put("name", jsonParserLocal.jsonParserToString("ADI"));
        conValues.put("surname", jsonParserLocal.jsonParserToString("SOYADI"));
        conValues.put("usertype", userType);
        conValues.put("server", server);
        conValues.put("sube", jsonParserLocal.jsonParserToInt("sube"));
        conValues.put("sezon", sezon);
        conValues.put("firmakod", jsonParserLocal.jsonParserToInt("firmaKod"));
        conValues.put("avatar", avaLink);
        // Inserted as inactive; changeDefUser below clears every active flag and then sets this
        // row's, so this is the one that ends up active.
        conValues.put("isActive", 0);
        // The row is keyed by userNo and userType together. Re-adding the same pair replaces its
        // row, while the same number with another type gets a row of its own.
        dbObject.delete("activeUsersList", "userno = ? AND usertype = ?", new String[]{String.valueOf(userNo), userType});
        dbObject.insert("activeUsersList", null, conValues);
        localDB.close();
        ConstantValues.changeDefUser(getApplicationContext(), userNo, userType);

        // Runs only after the database is closed and the account is active; the form stays open
        // until registerDevice finishes.
        registerDevice(server, userNo, userKey, userType, sezon, passExpired);
    }

    // counts the login and registers the device's push token, then opens the home screen
    private void registerDevice(final String server, final int userNo, final int userKey, final String userType,
                                final int sezon, final boolean passExpired) {
        // Read once on the UI thread, so the token sent to the server and the one kept in
        // ConstantValues.registerId are the same; an empty token is sent as an empty regId.
        final String regid = ConstantValues.getRegistrationId(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String base = "http://" + server + "/api/";
                String keys = "userNo=" + userNo + "&userKey=" + userKey;
                // The answer of SaveLoginSystem is not read; only the registration's answer
                // decides the toast.
                ConstantValues.fetchDataFromUri(base + "Login/SaveLoginSystem?" + keys + "&userType=" + userType
                        + "&eyotek=false&platform=a&sezon=" + sezon);
                try {
                    return ConstantValues.fetchDataFromUri(base + "Parent/PhoneRegisterIdService?" + keys
                            + "&regId=" + regid + "&os=a&target=" + userType
                            + "&model=" + URLEncoder.encode(ConstantValues.getDeviceName(), "UTF-8") + "&oType=r");
                } catch (UnsupportedEncodingException e) {
                    // "-100" matches the failure code of fetchDataFromUri, so onPostExecute treats
                    // both alike.
                    return "-100";
                }
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // Only "0" and "1" show a toast. Any other answer, including "-100" for a failed
                // call, is silent and the screen still moves on.
                if (res.equals("0")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_register), Toast.LENGTH_SHORT).show();
                } else if (res.equals("1")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.previously_registered), Toast.LENGTH_SHORT).show();
                }
                ConstantValues.registerId = regid;
                Intent intent;
                // With an expired password the settings screen opens at position 1 with the
                // password-change flag. Otherwise DrawerActivity.flag is reset to 0 and home
                // opens.
                if (passExpired) {
                    intent = new Intent(addUser.this, SettingsMain.class);
                    intent.putExtra(SettingsMain.POSITION, 1);
                    intent.putExtra(SettingsMain.PASSCHANGE, 1);
                } else {
                    DrawerActivity.flag = 0;
                    intent = new Intent(addUser.this, CollapsingToolbarDemo.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                // Finishing removes the form from the back stack, so pressing back on the next
                // screen does not return to it.
                finish();
            }
        }.execute();
    }

    /**
     * Called on the background thread before the login call. No active network, or one that is not
     * connected, gives false; the tests get this by setting the active network to null.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
