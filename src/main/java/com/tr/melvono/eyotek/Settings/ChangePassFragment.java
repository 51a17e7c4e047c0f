/*
 * Lets the signed-in user change their password from the second page of the settings pager.
 * onCreateView binds the three input fields and a progress dialog, then takes over the host
 * activity's shared floating action button so that a tap validates the input and sends the change
 * request in the background. The request URL is built by uriChangePassMaker from SettingsMain.user
 * and the oldPass/newPass fields, which the click handler sets just before. On success the new
 * password is written to the local users table, and in forced-change mode (SettingsMain.changePass
 * == 1) confirming the alert moves on to ActiveUsersList.
 */
package com.tr.melvono.eyotek.Settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.ActiveUsersList;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

public class ChangePassFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EditText oldPassEditText,newPassEditText,newPassConfEditText;
    private String oldPass,newPass,newPassConf;
    private String title,msg;
    private ProgressDialog dialog;
    public boolean isPassExpired;

    private OnFragmentInteractionListener mListener;

    public ChangePassFragment() {

    }

    /**
     * Puts the two strings into the arguments bundle, where onCreate reads them back into mParam1
     * and mParam2.
     */
    public static ChangePassFragment newInstance(String param1, String param2) {
        ChangePassFragment fragment = new ChangePassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Every alert this fragment shows uses this one title.
        title = getString(R.string.pass_change);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(R.layout.fragment_change_pass, container, false);

        oldPassEditText = (EditText) view.findViewById(R.id.oldEditPass);
        newPassEditText = (EditText) view.findViewById(R.id.newEditPass);
        newPassConfEditText = (EditText) view.findViewById(R.id.newEditConf);

        // Created once per view and shown and dismissed around each request; a tap outside the
        // dialog does not close it.
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        // fabNewMessage is a static view belonging to the host activity, so setting its listener
        // here replaces any earlier one; the button acts on the fields of whichever fragment view
        // was created last.
        SettingsMain.fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are read only when the button is tapped. newPass and oldPass
                // must be set here because uriChangePassMaker and updatePass read these fields
                // later.
                newPass = newPassEditText.getText().toString();
                oldPass = oldPassEditText.getText().toString();
                newPassConf = newPassConfEditText.getText().toString();

                // The checks run in order (a blank field, then a mismatch, then the length), and
                // only the first one that fails is shown; for example, new "abc" with confirmation
                // "abd" gets the mismatch message rather than the length message.
                if (newPass.length()==0 || oldPass.length()==0 || newPassConf.length()==0 ) {
                    msg = getString(R.string.blank_msg_warning);
                    ConstantValues.messageAlert(title, msg, getContext());

                }
                else if (!newPass.equals(newPassConf)) {
                    msg = getString(R.string.pass_change_newpass_blanks_conflict);
                    ConstantValues.messageAlert(title, msg, getContext());
                    newPassEditText.setText("");
                    newPassEditText.setFocusable(true);
                    newPassConfEditText.setText("");
                }
                else if (newPass.length()<7) {
                    msg = getString(R.string.at_least_7_character_requirement);
                    ConstantValues.messageAlert(title, msg, getContext());
                    newPassEditText.setText("");
                    newPassEditText.setFocusable(true);
                    newPassConfEditText.setText("");
                }
                else{
                    // The network call runs off the UI thread; onPreExecute and onPostExecute run
                    // on the UI thread, so they may touch the dialog and the fields.
                    new AsyncTask<String, Void, String>(){

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            dialog.show();
                        }

                        @Override
                        protected String doInBackground(String... uri) {
                            // uri[0] is the single URL string passed to execute below.
                            return ConstantValues.fetchDataFromUri(uri[0]);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            dialog.dismiss();
                            boolean changeSuccessful = false;
                            // The raw response goes through checkForError before it is
                            // interpreted, and the result is logged.
                            s = ConstantValues.checkForError(s, getContext());
                            Log.d("ChangePassRes ", s);

                            // "-1" means the change was refused. "[]" shows nothing and stores
                            // nothing. Any other string counts as success and saves newPass
                            // locally.
                            if(s.equalsIgnoreCase("-1"))
                                msg = getString(R.string.pass_change_negative_msg);
                            else if (!s.equalsIgnoreCase("[]")) {
                                msg = getString(R.string.pass_change_positive_msg);
                                changeSuccessful = true;
                                updatePass(newPass);
                            }

                            // The alert is skipped only for "[]".
                            if (!s.equalsIgnoreCase("[]"))
                                messageAlert(title, msg, getContext(), changeSuccessful);

                            // All three fields are cleared whatever the outcome.
                            newPassEditText.setText("");
                            oldPassEditText.setText("");
                            newPassConfEditText.setText("");
                        }
                    }.execute(uriChangePassMaker());
                }
            }
        });
        return view;
    }

    /**
     * Shows a single-button alert. After OK, and only in forced-change mode and after a success,
     * it starts ActiveUsersList with the push-down animation.
     */
    public void messageAlert(String title, String msg, final Context context, final boolean changeSuccessful){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(msg).setPositiveButton(context.getString(R.string.ok),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // changePass is the static value that SettingsMain.onCreate read from its
                // launching intent.
                if (SettingsMain.changePass == 1 && changeSuccessful) {
                    Intent changeUserIntent = new Intent(context, ActiveUsersList.class);
                    context.startActivity(changeUserIntent);
                    getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                }
            }
        });
        builder.show();
    }

    /**
     * Writes the new password into the local activeUsersList row that matches the current user's
     * number and type, so later local reads of webpass see the new value.
     */
    public void updatePass(String newPass){
        localUsersDB localDB = new localUsersDB(getContext());
        SQLiteDatabase dbObject = localDB.getWritableDatabase();
        dbObject.execSQL("UPDATE activeUsersList SET webpass=? WHERE userno=" + SettingsMain.user.getUserNo() + " AND usertype=?",
                new Object[]{newPass, SettingsMain.user.getUserType()});
        dbObject.close();
        localDB.close();

        if (SettingsMain.changePass == 1){
        }
    }

    /**
     * Picks the endpoint by user type. For "p" it uses the staff endpoint, which sends userName
     * and no old password; for any other type it uses the parent endpoint, which sends oldPassword
     * and userType. Uri.encode escapes only the free-text values, and userNo and userKey (the
     * stored password) are appended as they are.
     */
    public String uriChangePassMaker(){
        StringBuilder uri = new StringBuilder();

        if (SettingsMain.user.getUserType().equalsIgnoreCase("p")){
            uri.append("http://").append(SettingsMain.user.getServer()).append("/api/Staff/ChangeStaffPassword?")
                    .append("userNo=").append(SettingsMain.user.getUserNo()).append("&userKey=").append(SettingsMain.user.getPassword())
                    .append("&userName=").append(Uri.encode(SettingsMain.user.getUsername())).append("&newPassword=").append(Uri.encode(newPass));
        }
        else {
            uri.append("http://").append(SettingsMain.user.getServer()).append("/api/Parent/ChangePassword?")
                    .append("userNo=").append(SettingsMain.user.getUserNo()).append("&userKey=").append(SettingsMain.user.getPassword())
                    .append("&oldPassword=").append(Uri.encode(oldPass)).append("&newPassword=").append(Uri.encode(newPass)).append("&userType=").append(SettingsMain.user.getUserType());
        }
        return uri.toString();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
