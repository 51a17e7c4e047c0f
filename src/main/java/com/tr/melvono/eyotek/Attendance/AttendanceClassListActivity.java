/*
 * Shows a class's student list for attendance, lets the user cycle each student's status by
 * tapping a row, and sends the marked statuses to the server. onCreate reads the intent and sets
 * up the toolbar and fab, then dataFetchPut runs AttendanceListTask, which fills the parallel
 * arrays kimlik, name, surname, statusArray and description plus aList. It then either builds the
 * adapter directly or, when isfin is "1", first loads edit and delete permissions through
 * getYetki. The adapter reads and changes statusArray and description in place, and the fab
 * gathers non-zero statuses into jsonArray for loadData to send. Row positions index every
 * parallel array, so all of them must keep the server's order and length.
 */
package com.tr.melvono.eyotek.Attendance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceClassListActivity extends DrawerActivity {

    /**
     * Read from the "id" extra, 0 if absent; sent as kimlik when listing absent students, and as
     * id when listing or saving a class.
     */
    public int id;
    /**
     * Never null after getFromIntent; the value "1" switches to the absent-students endpoint, the
     * permission lookup and the permission-driven save and delete paths.
     */
    public String isfin = "";
    public TextView headerText;
    public CustomAttendanceClassListRViewAdapter customAttendanceClassListRViewAdapter;
    public RecyclerView rv;
    public ProgressBar progressBar;

    public JSONArray jsonArray;

    /**
     * statusStrArray holds one label per status; name and surname run parallel to kimlik, one
     * entry per listed student.
     */
    public String[] statusStrArray, name, surname;
    /**
     * A status value indexes both intColor and statusStrArray, so every value in statusArray must
     * stay below intColor.length; intColor.length is also the length of the tap cycle.
     */
    public int[] intColor, statusArray, textColors;
    public String[] description;
    public int[] kimlik;
    public String statusHeader, commentHeader, kimlikHeader;
    /**
     * Sent as the "classid" extra on mainIntent after a save.
     */
    public int classId;

    public List<HashMap<String, String>> aList;
    /**
     * Set to false in defineStatusAndColors; decides whether rows show the detail button and
     * whether on-leave rows ignore taps.
     */
    public boolean isDetailButtonHidden;

    public StringBuilder uri;
    public Intent mainIntent;
    public int defaultColor, textColor;
    /**
     * Both stay 0 unless getYetki sets them, so outside isfin mode saves use the class endpoint
     * and long-press delete is off.
     */
    public int editPermission, deletePermission;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // Must run before dataFetchPut, because defineFetchURL reads id and isfin.
        getFromIntent();

        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(
                0,
                0,
                0,
                0
        );
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        // Sets the colors and JSON keys that defineTextColors, putToJson and the adapter read
        // later, so it must come before any data is loaded.
        defineStatusAndColors();

        AppBarLayout.LayoutParams collapsingParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        collapsingParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        defineFabIcon();

        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statusArray is null until the list has loaded, so a fab tap before then does
                // nothing.
                if (statusArray == null) return;

                jsonArray = new JSONArray();

                // Only rows whose status is not 0 are sent; with statuses {0, 2, 0, 1}, jsonArray
                // gets two objects, for indexes 1 and 3.
                for (int i = 0; i < statusArray.length; i++) {

                    if (statusArray[i] != 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            putToJson(jsonObject, i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                }

                // jsonArray is built before the dialog opens, so a confirmed save sends the
                // statuses as they were when the fab was tapped.
                AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceClassListActivity.this);
                builder.setTitle(getString(R.string.yoklama))
                        .setMessage(getString(R.string.attendance_save_confirm_msg))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {

                                    loadData();

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.show();

            }
        });

        dataFetchPut();
    }


    /**
     * Uses the key names set in defineStatusAndColors, so those keys must be assigned before this
     * is called; the comment is sent trimmed.
     */
    public void putToJson(JSONObject jsonObject, int i) throws JSONException {
        jsonObject.put(kimlikHeader, kimlik[i]);
        jsonObject.put(statusHeader, statusArray[i]);
        jsonObject.put(commentHeader, description[i].trim());
    }

    public void defineFabIcon() {
        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.all_icon));
        fabNewMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves id at 0 when the extra is missing and turns a missing isfin into an empty string so
     * later equalsIgnoreCase calls can run on it.
     */
    public void getFromIntent() {

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        isfin = intent.getStringExtra("isfin");

        if (isfin == null) {
            isfin = "";
        }

    }

    public void defineStatusHeaders() {

    }

    /**
     * Loads status labels and row colors from resources and fixes the text colors, JSON keys and
     * the screen opened after a save.
     */
    public void defineStatusAndColors() {
        toolbarTitle.setText(getString(R.string.yoklama) + " ");

        statusStrArray = getResources().getStringArray(R.array.status_array);

        intColor = getResources().getIntArray(R.array.colors_in_stud_list);

        // Black text marks rows whose loaded status is 0, yellow marks rows that already had a
        // status; defineTextColors applies these once per load.
        defaultColor = Color.BLACK;
        textColor = Color.YELLOW;

        kimlikHeader = "kimlik";
        statusHeader = "status";
        commentHeader = "comment";
        isDetailButtonHidden = false;

        mainIntent = new Intent(this, CollapsingToolbarDemo.class);
    }

    /**
     * Shows a modal spinner, sends jsonArray and, whatever the reply, returns to mainIntent and
     * finishes this screen; jsonArray must already be filled by the fab handler.
     */
    public void loadData() throws UnsupportedEncodingException {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        Log.d("jsonArray ", jsonArray.toString());

        // This local builder shadows the uri field, which keeps the last fetch URL.
        StringBuilder uri = defineSaveAttendanceUri();

        new AsyncTask<String, Void, String>() {

            protected void onPreExecute() {

                super.onPreExecute();

                dialog.show();
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                dialog.dismiss();

                // Only the two codes "-100" and "-101" go to checkForError; every other reply is
                // reported as a successful save.
                if (s.equalsIgnoreCase("-100") || s.equalsIgnoreCase("-101")) {
                    ConstantValues.checkForError(s, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_attendance_set), Toast.LENGTH_SHORT).show();

                }

                // With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target in the task is
                // brought forward and the activities above it are closed.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("classid", classId);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        }.execute(uri.toString());
    }



    /**
     * Picks the update endpoint with studJson when editPermission is positive, otherwise the class
     * endpoint with messageJson plus id and subeKod; jsonArray is URL-encoded as UTF-8 so its
     * quotes, braces and commas survive in the query string.
     */
    public StringBuilder defineSaveAttendanceUri() throws UnsupportedEncodingException {

        StringBuilder uri;
        uri = new StringBuilder();

        if (editPermission > 0) {
            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/updateStaffAttendance?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&studJson=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8"))
                    .append("&sezon=").append(user.getSezon());

        } else {
            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/AttendanceSetClassWithDescriptionService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&messageJson=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8"))
                    .append("&id=").append(id)
                    .append("&sezon=").append(user.getSezon())
                    .append("&subeKod=").append(user.getSube());

        }

        return uri;
    }


    /**
     * Builds the list URL, keeps it in the uri field and returns it as a string; in isfin mode id
     * is sent as kimlik to GetAbsentStudents.
     */
    public String defineFetchURL() {

        uri = new StringBuilder();

        if (isfin.equalsIgnoreCase("1")) {

            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/GetAbsentStudents?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&kimlik=").append(id)
                    .append("&sezon=").append(user.getSezon());

        } else {
            uri.append("http://").append(user.getServer())
                    .append("/api/Staff/AttendanceGetStudentListService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&id=").append(id)
                    .append("&sezon=").append(user.getSezon())
                    .append("&sube=").append(user.getSube());
        }

        // Only the endpoint is logged, the query holds the user key
        Log.d("uriAttendanceClass ", uri.substring(0, uri.indexOf("?")));

        return uri.toString();

    }

    /**
     * Also called after a delete to reload the list, which rebuilds every parallel array and, in
     * isfin mode, loads the permissions again.
     */
    public void dataFetchPut() {
        new AttendanceListTask().execute(defineFetchURL());
    }


    /**
     * Fetches the student list off the main thread, then fills the activity's arrays and aList on
     * the main thread before the adapter is built.
     */
    public class AttendanceListTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... uri) {
            return ConstantValues.fetchDataFromUri(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            String s;
            // The checked text must parse as a JSON array; if it does not, the JSONException is
            // printed and none of the arrays or the adapter are replaced.
            s = ConstantValues.checkForError(result, getApplicationContext());

            try {

                JSONArray jsonArray = new JSONArray(s);

                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                // Each call reads one key from every element in server order, so index i refers to
                // the same student in all five arrays.
                kimlik = jsonParserLocal.jsonParserToIntArray("kimlik");
                name = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
                surname = jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");
                statusArray = jsonParserLocal.jsonParserToIntArray("tur");

                description = jsonParserLocal.jsonParserJsonarrayToArray("Aciklama");

                aList = new ArrayList<>();

                // Must follow the statusArray assignment, since text colors come from the loaded
                // statuses.
                defineTextColors();

                // kimlik.length sets the row count; the other arrays are expected to have the same
                // length.
                for (int i = 0; i < kimlik.length; i++) {

                    HashMap<String, String> hm = new HashMap<String, String>();
                    // The map holds only strings, so the color is stored as a decimal int string
                    // and parsed back in onBindViewHolder.
                    hm.put("kimlik", "" + kimlik[i]);
                    hm.put("name", name[i] + " " + surname[i]);

                    hm.put("textcolor", "" + textColors[i]);

                    // status 3 marks a student on leave (izinli)
                    hm.put("izinli", statusArray[i] == 3 ? "1" : "0");

                    hm.put("description", description[i]);

                    aList.add(hm);

                }

                // An empty reply shows a no-data message instead of the list.
                if (aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);

                // In isfin mode the adapter is built only after getYetki returns, so permissions
                // are known when rows are bound.
                if (isfin.equalsIgnoreCase("1")) {
                    getYetki();
                } else {
                    setAdapter();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Reads the activity's fields directly: aList for the shown text and flags, statusArray and
     * description for state the user can change.
     */
    public class CustomAttendanceClassListRViewAdapter extends ViewHolderAnimator<CustomAttendanceClassListRViewAdapter.AttendanceClassList> {


        public CustomAttendanceClassListRViewAdapter(Context context) {
            super(context);
        }


        /**
         * The description editor, save button and detail button start hidden; onBindViewHolder
         * decides whether the detail button appears.
         */
        public class AttendanceClassList extends RecyclerView.ViewHolder {

            public TextView button, nameText, orderNo;
            public EditText editText;
            ImageButton detailButton, saveButton;

            public AttendanceClassList(View itemView) {

                super(itemView);

                button = (TextView) itemView.findViewById(R.id.button);
                nameText = (TextView) itemView.findViewById(R.id.nameText);
                orderNo = (TextView) itemView.findViewById(R.id.orderNo);

                editText = (EditText) itemView.findViewById(R.id.editText);

                detailButton = (ImageButton) itemView.findViewById(R.id.detailButton);
                saveButton = (ImageButton) itemView.findViewById(R.id.saveButton);

                editText.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            /*
            izinli ise aciklamanin kullanimi yapilamayacak, zaten izinlinin status'u degistirilemiyor
             */
                detailButton.setVisibility(View.GONE);

            }



        }
        /**
         * Shows the detail button unless isDetailButtonHidden is set; onBindViewHolder then checks
         * this visibility to decide whether to wire the description editor.
         */
        public void makeDetailVisible(ImageButton detailButton){
            if (!isDetailButtonHidden) {
                detailButton.setVisibility(View.VISIBLE);

            } else {
                detailButton.setVisibility(View.GONE);

            }
        }
        @Override
        public CustomAttendanceClassListRViewAdapter.AttendanceClassList onCreateViewHolder(ViewGroup parent, int viewType) {

            // context comes from the ViewHolderAnimator constructor; setAdapter passes the base
            // context.
            return new AttendanceClassList(LayoutInflater.from(context). inflate(R.layout.attendance_class_list2, parent, false));
        }

        @Override
        public void onBindViewHolder(final AttendanceClassList holder, final int position) {


            // Order numbers start at 1, so position 0 shows "1".
            holder.orderNo.setText("" + (position + 1));
            holder.nameText.setText(aList.get(position).get("name"));
            holder.nameText.setTextColor(Integer.parseInt(aList.get(position).get("textcolor")));

            // The status picks the row color and label; status 2 gives the third entry of intColor
            // and of statusStrArray.
            holder.itemView.setBackgroundColor(intColor[statusArray[position]]);

            holder.button.setText(statusStrArray[statusArray[position]]);



            makeDetailVisible(holder.detailButton);

            // The description editor is wired only when the detail button is shown; on-leave rows
            // get a read-only editor.
            if (holder.detailButton.getVisibility() == View.VISIBLE) {
                holder.editText.setText(aList.get(position).get("description"));

                if (aList.get(position).get("izinli").equalsIgnoreCase("1")) {
                    holder.editText.setEnabled(false);
                } else {
                    holder.editText.setEnabled(true);
                }


                // The editor is filled from description[position], which holds edits saved
                // earlier, not from the loaded text in aList.
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.editText.setVisibility(View.VISIBLE);
                        holder.saveButton.setVisibility(View.VISIBLE);

                        holder.editText.setText(description[position]);
                        if (aList.get(position).get("izinli").equalsIgnoreCase("1")) {
                            holder.editText.setEnabled(false);
                        } else {
                            holder.editText.setEnabled(true);
                        }

                    }
                });



                // Saving writes into description, which putToJson reads on the next fab save;
                // aList keeps the loaded text.
                holder.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        description[position] = holder.editText.getText().toString();
                        holder.editText.setVisibility(View.GONE);
                        holder.saveButton.setVisibility(View.GONE);

                    }
                });
            }

            // Rows can change status when the user has edit permission or the screen is not in
            // isfin mode.
            if (editPermission > 0 || !isfin.equalsIgnoreCase("1")) {

                boolean hasDetail = true;

                if (isDetailButtonHidden) {
                    hasDetail = false;
                }

                // The single & evaluates both operands; on-leave rows lose their click listener
                // only while the detail button is shown, and other rows get the status cycle.
                if(aList.get(position).get("izinli").equalsIgnoreCase("1")&hasDetail){
                    holder.itemView.setOnClickListener(null);
                }else{


                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.d("Izinli",aList.get(position).get("izinli"));

                        // Leaving status 0 switches the fab to the tick icon to show there is
                        // something to save.
                        if (statusArray[position] == 0) {
                            fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));
                        }

                        // Steps to the next status and wraps; with four colors, status 3 becomes
                        // 0, and with edit permission that 0 is then bumped to 1, so status 0 is
                        // skipped.
                        statusArray[position] = (statusArray[position] + 1) % intColor.length;

                        if (statusArray[position] == 0 && editPermission > 0) {
                            statusArray[position] = statusArray[position] + 1;
                        }

                        holder.itemView.setBackgroundColor(intColor[statusArray[position]]);

                        holder.button.setText(statusStrArray[statusArray[position]]);

                        // When a row returns to 0, every status is scanned; the loop stops at the
                        // first non-zero value, and only if all are 0 does the fab go back to its
                        // starting icon.
                        if (statusArray[position] == 0) {

                            boolean check = true;
                            for (int i : statusArray) {
                                check = i == 0;

                                if (!check) {
                                    break;
                                }
                            }

                            if (check) {
                                defineFabIcon();
                            }
                        }
                    }
                });
            }
            }
            // Long press offers deletion only when deletePermission is positive.
            if (deletePermission > 0) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                         showAlertDialog(position);
                        return true;
                    }

                });
            }

            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // setAdapter runs only after aList is filled, so it is not null here.
            return aList.size();
        }

        public void onViewClick(View itemView, int position) {

        }

    }


    public void saveEditedAttendance() {
    }

    /**
     * Builds one text color per student from the loaded statuses; later taps change statusArray
     * but not these colors.
     */
    public void defineTextColors() {

        textColors = new int[kimlik.length];

        for (int i = 0; i < kimlik.length; i++) {
            textColors[i] = statusArray[i] == 0 ? defaultColor : textColor;
        }
    }

    /**
     * Asks the server to turn staffUser's yetki value into edit and delete digits; the reply is
     * read as a quoted string such as "10", where character 1 is 1 for edit and character 2 is 0
     * for delete.
     */
    public void getYetki() {

        // The second digit of the response is the edit permission, the third the delete permission

        StringBuilder uri = new StringBuilder();

        // The user key travels in the query string, as it does for every other request here.
        uri.append("http://").append(user.getServer())
                .append("/api/Staff/DecodeYetkiForAttendanceEditDelete?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&yetki=").append(staffUser.getYetki());

        new AsyncTask<String, Void, String>() {

            protected void onPreExecute() {

                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                progressBar.setVisibility(View.GONE);

                // a failed call ("[]" after the check) or a short answer grants neither
                if (ConstantValues.checkForError(s, getApplicationContext()).length() < 4) s = "\"00\"";
                // The substrings are taken from the raw reply s, not the checked text; the length
                // test only decides whether s is replaced by the "00" fallback.
                editPermission = Integer.parseInt(s.substring(1, 2));
                deletePermission = Integer.parseInt(s.substring(2, 3));

                // Without edit permission the fab is hidden, so no save can start; with it, the
                // fab shows the tick icon right away.
                if (editPermission < 1) {
                    fabNewMessage.setVisibility(View.GONE);
                } else {
                    fabNewMessage.setVisibility(View.VISIBLE);
                    fabNewMessage.setImageResource(R.drawable.tick_ico);

                }

                // The adapter is built only now, so the bound rows see the final editPermission
                // and deletePermission.
                setAdapter();
            }
        }.execute(uri.toString());

    }

    /**
     * Asks for confirmation before deleting; the title joins the prompt text, name and surname
     * with no separators.
     */
    public void showAlertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceClassListActivity.this);
        builder.setTitle(getString(R.string.attendance_delete) + name[position] + surname[position])
                .setMessage(getString(R.string.attendance_delete_request_permission))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deleteAttendance(position);

                    }
                })
                .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Deletes the record for kimlik[position] in the user's sezon, then reloads the list whatever
     * the reply, so positions and arrays match the server again.
     */
    public void deleteAttendance(int position) {

        StringBuilder uri = new StringBuilder();

        uri.append("http://").append(user.getServer())
                .append("/api/Staff/deleteStaffAttendance?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&studKimlik=").append(kimlik[position])
                .append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>() {

            protected void onPreExecute() {

                super.onPreExecute();

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                progressBar.setVisibility(View.GONE);

                // As in loadData, only "-100" and "-101" are passed to checkForError; any other
                // reply is shown as a successful delete.
                if (s.equalsIgnoreCase("-100") || s.equalsIgnoreCase("-101")) {
                    ConstantValues.checkForError(s, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_attendance_delete), Toast.LENGTH_SHORT).show();
                }


                dataFetchPut();
            }
        }.execute(uri.toString());

    }

    /**
     * Each call makes a new adapter and layout manager and replaces the old ones; it needs aList
     * to be filled first.
     */
    public void setAdapter() {

        customAttendanceClassListRViewAdapter = new CustomAttendanceClassListRViewAdapter(getBaseContext());

        rv.setAdapter(customAttendanceClassListRViewAdapter);

        rv.setLayoutManager(new LinearLayoutManager(this));

        Log.d("rvCount ", "" + customAttendanceClassListRViewAdapter.getItemCount());
    }
}
