/*
 * Shows the student list for one etude session and lets staff cycle each student's status, then
 * send the whole list back. onCreate reads the date, hour and part from the launching intent, and
 * dataFetchPut loads the list into parallel arrays indexed by row. The adapter reads those arrays
 * and changes statusArray in place as rows are tapped. The check button calls updateEtudStaff,
 * which sends kimliks and statusArray together. On success, showAlert offers to pass rows with
 * status 2 to the homework screens through their static fields. Server, credentials and season
 * always come from the static user reached through EtudeStaffAbsentMain.
 */
package com.tr.melvono.eyotek.Etude.EtudeStaff;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.Homework.staffHw.StaffHomeworkApproveActivity;
import com.tr.melvono.eyotek.Homework.staffHw.StaffSubjectSelectActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EtudeAbsentActivity extends DrawerActivity {

    private RecyclerView rv;
    private ProgressBar progressBar;
    /**
     * Parallel arrays filled by dataFetchPut: index i in each one describes the same row.
     * getItemCount returns kimliks.length, so every array must be at least that long.
     */
    private int[] kimliks;
    private String[] names;
    private String[] surnames;
    /**
     * Holds one status code per row and indexes both statusStrArray and colors, so each value must
     * stay below the length of those resource arrays; taps change it in place and updateEtudStaff
     * sends it as it stands.
     */
    private int[] statusArray;
    private String[] times;
    private String[] snfKods;
    private String[] statusStrArray;
    private int[] colors;
    private int[] sinifs;
    private int[] szNos;

    /**
     * Session keys are read from the intent in onCreate and reused unchanged in the list request;
     * saat and part default to 0 when the extras are absent.
     */
    private String dateStr;
    private int saat;
    /**
     * The same yyyy-MM-dd pattern parses the incoming date and formats it back for the request, so
     * dateStr is expected in that form.
     */
    final SimpleDateFormat formatterForPost = new SimpleDateFormat("yyyy-MM-dd");

    private Date date;
    private ProgressDialog dialog;
    private int part;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_view);

        Intent intent = getIntent();
        dateStr = intent.getStringExtra("date");
        saat = intent.getIntExtra("time", 0);
        part = intent.getIntExtra("part", 0);

        try {
            date = formatterForPost.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Params for activity content layout
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        // Zeroes every margin of the shared content container so the list fills it edge to edge.
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(dateStr + " ");

        // Unlocking collapsing title
        final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED); //clear other scroll flags
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));
        fabNewMessage.setVisibility(View.VISIBLE);

        // Setting onClick listener for fab
        fabNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEtudStaff();
            }
        });

        // Getting the statuses' textual and color values
        statusStrArray = getResources().getStringArray(R.array.staff_etud_absent_status_array);
        colors = getResources().getIntArray(R.array.colors_in_etud_staff_absent);

        // Loading starts at once; the fab handler returns while kimliks is still null, so a tap
        // before the response arrives sends nothing.
        dataFetchPut();
    }

    /**
     * Builds the list request from the user's server, credentials, season and branch plus this
     * session's date, saat and part, and runs it off the main thread. The reply first goes through
     * ConstantValues.checkForError and is then parsed as a JSON array, with each column pulled out
     * by key. The adapter is attached only after that, because it reads the arrays directly. An
     * empty result shows the no-data header; otherwise the header is hidden. On a JSONException
     * the error is only printed, the spinner stays visible and no adapter is set.
     */
    public void dataFetchPut() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(EtudeStaffAbsentMain.user.getServer())
                .append("/api/Staff/GetEtudeStaffListService?")
                .append("userNo=").append(EtudeStaffAbsentMain.user.getUserNo())
                .append("&userKey=").append(EtudeStaffAbsentMain.user.getPassword())
                .append("&sezon=").append(EtudeStaffAbsentMain.user.getSezon())
                .append("&date=").append(formatterForPost.format(date))
                .append("&sube=").append(EtudeStaffAbsentMain.user.getSube())
                .append("&saat=").append(saat)
                .append("&part=").append(part);

        new AsyncTask<String, Void, String>() {

            @Override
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
                String s1 = ConstantValues.checkForError(s, getApplicationContext());

                try {
                    JSONArray jsonArray = new JSONArray(s1);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    kimliks = jsonParserLocal.jsonParserToIntArray("kimlik");
                    names = jsonParserLocal.jsonParserJsonarrayToArray("name");
                    surnames = jsonParserLocal.jsonParserJsonarrayToArray("surname");
                    statusArray = jsonParserLocal.jsonParserToIntArray("status");
                    times = jsonParserLocal.jsonParserJsonarrayToArray("timeText");
                    snfKods = jsonParserLocal.jsonParserJsonarrayToArray("snfKod");
                    sinifs = jsonParserLocal.jsonParserToIntArray("sinif");
                    szNos = jsonParserLocal.jsonParserToIntArray("szNo");

                    if (kimliks.length == 0) {
                        headerText.setText(EtudeStaffAbsentMain.headerNoDataTitle);
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    CustomEtudeStaffRViewAdapter customEtudeStaffRViewAdapter = new CustomEtudeStaffRViewAdapter(getApplicationContext());
                    rv.setAdapter(customEtudeStaffRViewAdapter);

                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    /**
     * Sends the current status of every row, not just changed ones. With kimliks {12,7,30} and
     * statusArray {0,2,1}, Arrays.toString gives "[12, 7, 30]". Stripping whitespace gives
     * "[12,7,30]" and the substring drops the brackets, so the query carries kimlik=12,7,30 and
     * attendance=0,2,1, with positions matching.
     */
    public void updateEtudStaff() {
        if (kimliks == null) return;
        StringBuilder uri = new StringBuilder();
        String kimlik = Arrays.toString(kimliks).replaceAll("\\s","");
        String attendance = Arrays.toString(statusArray).replaceAll("\\s","");
        Log.d("Kimlik&Attend ", kimlik + " " + attendance);

        uri.append("http://").append(EtudeStaffAbsentMain.user.getServer())
                .append("/api/Staff/UpdateEtudStaffService?")
                .append("userNo=").append(EtudeStaffAbsentMain.user.getUserNo())
                .append("&userKey=").append(EtudeStaffAbsentMain.user.getPassword())
                .append("&sezon=").append(EtudeStaffAbsentMain.user.getSezon())
                .append("&kimlik=").append(kimlik.substring(1, kimlik.length() - 1))
                .append("&attendance=").append(attendance.substring(1, attendance.length() - 1));

        // Touching outside does not cancel the dialog, so the screen stays blocked until
        // onPostExecute dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        new AsyncTask<String, Void, String>() {

            @Override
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
                // Only the replies -100 and -101 are handed to checkForError; any other reply
                // counts as success and leads to the homework prompt.
                if (s.equalsIgnoreCase("-100") || s.equalsIgnoreCase("-101")) {
                    ConstantValues.checkForError(s, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_etud_update_msg), Toast.LENGTH_SHORT).show();

                    showAlert();
                }

            }
        }.execute(uri.toString());
    }

    /**
     * Asks whether to give this session's absentees homework. The positive button collects szNo
     * and sinif for each row whose status is 2. Only if there is at least one such row does it
     * copy them into int arrays, set the static fields of the homework screens, take the first
     * sinif as StaffSubjectSelectActivity.classId and open subject selection. Cancel only closes
     * the dialog.
     */
    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.etude_to_homework);
        builder.setMessage(R.string.etude_to_homework_msg);
        builder.setPositiveButton(R.string.odev, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                List<Integer> listKimliks = new ArrayList<>();
                List<Integer> listSinifs = new ArrayList<>();

                int i;
                for (i = 0; i < kimliks.length; i++) {
                    if (statusArray[i] == 2) {
                        // listKimliks collects szNo values, not kimlik values, so the homework
                        // screens receive szNo numbers in their kimliks field.
                        listKimliks.add(szNos[i]);
                        listSinifs.add(sinifs[i]);
                    }
                }

                // If there is absent student(s) added to the homework
                if (listKimliks.size() > 0) {
                    int[] tempKimliks = new int[listKimliks.size()];
                    int[] tempSinifs = new int[listSinifs.size()];
                    for (i = 0; i < tempKimliks.length; i++) {
                        tempKimliks[i] = listKimliks.get(i);
                        tempSinifs[i] = listSinifs.get(i);
                    }
                    StaffHomeworkApproveActivity.kimliks = tempKimliks;
                    StaffHomeworkApproveActivity.sinifs = tempSinifs;
                    StaffHomeworkApproveActivity.studSize = tempKimliks.length;
                    StaffSubjectSelectActivity.classId = tempSinifs[0];
                    StaffHomeworkApproveActivity.isUnCheckeds = null;
                    StaffHomeworkApproveActivity.classId = 0;
                    Intent mainIntent = new Intent(EtudeAbsentActivity.this, StaffSubjectSelectActivity.class);
                    EtudeAbsentActivity.this.startActivity(mainIntent);
                    EtudeAbsentActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Reads the activity's parallel arrays directly, so it must be created only after dataFetchPut
     * has filled them; getItemCount dereferences kimliks.
     */
    class CustomEtudeStaffRViewAdapter extends ViewHolderAnimator<CustomEtudeStaffRViewAdapter.EtudeStaffAbsentHolder> {

        public CustomEtudeStaffRViewAdapter(Context context) {
            super(context);
        }

        @Override
        public EtudeStaffAbsentHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new EtudeStaffAbsentHolder(LayoutInflater.from(context).inflate(R.layout.staff_etud_absent_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(final EtudeStaffAbsentHolder holder, final int position) {

            holder.nameText.setText(names[position] + " " + surnames[position]);
            holder.timeText.setText(times[position]);
            holder.counterText.setText((position + 1) + "");
            // The status value picks both the card color and the label, so both resource arrays
            // must cover every status the server returns.
            holder.itemView.setBackgroundColor(colors[statusArray[position]]);
            holder.statusButton.setText(statusStrArray[statusArray[position]]);
            holder.snfTextView.setText(snfKods[position]);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After being absent we click again - returning present to take it out of homework later
                    if (statusArray[position] == 2) {
                        statusArray[position] = 0;
                        holder.itemView.setBackgroundColor(colors[0]);
                        holder.statusButton.setText(statusStrArray[0]);
                        // Iterating through statuses by clicking on the card itself
                    } else {
                        // The pre-increment stores the next status before picking the color, so 0
                        // becomes 1 and 1 becomes 2. From 2 the branch above goes back to 0, so
                        // taps cycle 0, 1, 2, 0 as long as the server starts rows in that range.
                        holder.itemView.setBackgroundColor(colors[++statusArray[position]]);
                        holder.statusButton.setText(statusStrArray[statusArray[position]]);
                    }
                }
            });

            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return kimliks.length;
        }

        /**
         * Holds the five text views of one card; the view with id button is kept as statusButton
         * and shows the status label.
         */
        class EtudeStaffAbsentHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView timeText;
            TextView snfTextView;
            TextView statusButton;
            TextView counterText;

            public EtudeStaffAbsentHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.nameText);
                timeText = (TextView) itemView.findViewById(R.id.timeText);
                statusButton = (TextView) itemView.findViewById(R.id.button);
                counterText = (TextView) itemView.findViewById(R.id.counterText);
                snfTextView = (TextView) itemView.findViewById(R.id.snfLabel);
            }
        }
    }
}
