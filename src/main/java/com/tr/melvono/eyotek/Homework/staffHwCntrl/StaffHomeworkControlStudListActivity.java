/*
 * Lists the students for one homework and lets staff set each student's status, then uploads all
 * statuses together. onCreate reads the snfkod, odevkod, subject, snf and ilk extras and loads the
 * status labels and row colours. dataFetchPut fetches the students and fills parallel arrays of
 * names, surnames, kimlik ids and drm codes. It then turns each drm code into its position in the
 * status cycle. The adapter draws one row per kimlik and moves a row to the next cycle position on
 * each tap. The tick button maps the positions back to server codes through statusCodes, sends
 * them with loadData and opens StaffHomeworkControlActivity.
 */
package com.tr.melvono.eyotek.Homework.staffHwCntrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffHomeworkControlStudListActivity extends DrawerActivity {

    String snfKod, odevKod, subjectName, snf;
    int id;
    private ProgressDialog dialog;
    private TextView headerText;
    private RecyclerView rv;
    private StringBuilder uri;
    JSONArray jsonArray;
    CustomHWControlStudListRViewAdapter customHWControlStudListRViewAdapter;
    String[] names, surnames;
    /**
     * All of these arrays are indexed by row. statusInitialArray holds the raw drm codes from the
     * server, while statusArray holds cycle positions, which index statusCodes, statusStrArray and
     * intColor.
     */
    int[] statusArray, kimliks, statusInitialArray;
    String[] statusStrArray;
    int[] intColor;
    // Server status code for each position of the status cycle
    public int[] statusCodes = {0,   4,      2,   1,   6,    5,    3};
    private ProgressBar progressBar;
    /**
     * Taken from the "ilk" extra (default 0) and sent unchanged as the firstOne parameter of the
     * update request.
     */
    int firstOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        Intent intent = getIntent();
        snfKod = intent.getStringExtra("snfkod");
        odevKod = intent.getStringExtra("odevkod");
        subjectName = intent.getStringExtra("subject");
        snf = intent.getStringExtra("snf");
        firstOne = intent.getIntExtra("ilk", 0);
        // Labels and colours are both indexed by cycle position, so intColor needs at least as
        // many entries as statusStrArray, which sets how long the tap cycle is.
        statusStrArray = getResources().getStringArray(R.array.hw_control_status_array);
        intColor = getResources().getIntArray(R.array.colors_in_hw_control_button);

        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle.setText(snfKod + ", " + subjectName + " ");

        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.tick_ico));

        fabNewMessage.setVisibility(View.VISIBLE);
        fabNewMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // statusArray is null until the student list has been parsed, so a tap before then
                // sends nothing.
                if (statusArray == null) return;

                jsonArray = new JSONArray();
                for (int i = 0; i < statusArray.length; i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("OdevId", kimliks[i]);
                        // The cycle position is turned back into a server code here; for example,
                        // a row at position 1 is sent with Status statusCodes[1] = 4.
                        jsonObject.put("Status", statusCodes[statusArray[i]]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                try {
                    loadData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        dataFetchPut();
    }

    /**
     * Sends every student's id and status in one request; only URLEncoder.encode declares the
     * exception.
     */
    public void loadData() throws UnsupportedEncodingException {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_message));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        Log.d("jsonArray ", jsonArray.toString());
        StringBuilder uri = new StringBuilder();
        uri
                .append("http://").append(user.getServer()).append("/api/Staff/UpdateHomeworkControlService?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("messageJson=").append(URLEncoder.encode(jsonArray.toString(), "UTF-8")).append("&")
                .append("sezon=").append(user.getSezon()).append("&")
                .append("firstOne=").append(firstOne);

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
                Log.d("HWControl RES ", s);
                // Only the responses "-100" and "-101" are handed to checkForError. Any other
                // response counts as a save and shows the success toast.
                if (s.equalsIgnoreCase("-100") || s.equalsIgnoreCase("-101")) {
                    ConstantValues.checkForError(s, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.successful_hw_saved_msg), Toast.LENGTH_SHORT).show();
                }
                // The list screen is opened in both cases, using a slide-from-left transition.
                Intent mainIntent = new Intent(StaffHomeworkControlStudListActivity.this, StaffHomeworkControlActivity.class);
                StaffHomeworkControlStudListActivity.this.startActivity(mainIntent);
                StaffHomeworkControlStudListActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }.execute(uri.toString());
    }

    public void dataFetchPut() {
        // Kept in the field uri, and the local AsyncTask parameter of the same name shadows it
        // inside doInBackground.
        uri = new StringBuilder();
        uri
                .append("http://").append(user.getServer()).append("/api/Staff/GetHomeworkControlStudentsService?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("odevKod=").append(odevKod).append("&")
                .append("sezon=").append(user.getSezon()).append("&")
                .append("sinif=").append(snf);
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
                try {
                    // If parsing fails, the trace is printed and the progress bar stays visible
                    // with no adapter set.
                    JSONArray jsonArray = new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    names = jsonParserLocal.jsonParserJsonarrayToArray("name");
                    surnames = jsonParserLocal.jsonParserJsonarrayToArray("surname");
                    kimliks = jsonParserLocal.jsonParserToIntArray("kimlik");
                    statusInitialArray = jsonParserLocal.jsonParserToIntArray("drm");
                    statusArray = new int[statusInitialArray.length];
                    // This list has the same order as statusCodes, so indexOf reverses that
                    // mapping; for example, drm 6 becomes position 4 and drm 2 becomes position 2.
                    List<Integer> statusList = Arrays.asList(0, 4, 2, 1, 6, 5, 3);
                    for (int i = 0; i < statusInitialArray.length; i++) {
                        statusArray[i] = statusList.indexOf(statusInitialArray[i]);
                    }
                    progressBar.setVisibility(View.GONE);
                    // An empty list keeps the header and shows the no-data text; otherwise the
                    // header is hidden.
                    if (kimliks.length == 0) {
                        headerText.setText(getString(R.string.no_any_data));
                    } else headerText.setVisibility(View.GONE);
                    // The adapter reads the activity's arrays directly, so it is created only
                    // after they are all filled.
                    customHWControlStudListRViewAdapter = new CustomHWControlStudListRViewAdapter(getBaseContext());
                    rv.setAdapter(customHWControlStudListRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(StaffHomeworkControlStudListActivity.this));
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    class CustomHWControlStudListRViewAdapter extends ViewHolderAnimator<CustomHWControlStudListRViewAdapter.HomeworkControlStudList> {

        public CustomHWControlStudListRViewAdapter(Context context) {
            super(context);
        }

        class HomeworkControlStudList extends RecyclerView.ViewHolder {

            TextView nameText, counterText, idText, button;

            public HomeworkControlStudList(View itemView) {
                super(itemView);
                button = (TextView) itemView.findViewById(R.id.button);
                nameText = (TextView) itemView.findViewById(R.id.nameText);
                idText = (TextView) itemView.findViewById(R.id.idText);
                counterText = (TextView) itemView.findViewById(R.id.counterText);
            }
        }

        @Override
        public HomeworkControlStudList onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeworkControlStudList(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.staff_hw_control_student_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(final HomeworkControlStudList holder, final int position) {
            holder.nameText.setText(names[position] + " " + surnames[position]);
            // The row counter is 1-based: position 0 shows "1".
            holder.counterText.setText(position + 1 + "");
            final int pos = position;

            // The row's colour and label both come from its current cycle position, so every
            // rebind shows the state stored in statusArray.
            holder.itemView.setBackgroundColor(intColor[statusArray[position]]);
            holder.button.setText(statusStrArray[statusArray[position]]);

            // Each tap moves the student to the next status in the cycle
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the in-memory position changes; nothing is sent until the tick button
                    // is pressed. With seven labels, position 6 wraps to 0.
                    statusArray[pos] = (statusArray[pos] + 1) % statusStrArray.length;
                    holder.itemView.setBackgroundColor(intColor[statusArray[pos]]);
                    holder.button.setText(statusStrArray[statusArray[pos]]);
                }
            });

            // Passes the row view and its position to the base class's setAnimation.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows kimliks, and names, surnames and statusArray are read at the
            // same positions.
            return kimliks.length;
        }
    }
}
