/*
 * Fetches a list of dated entries for the current user and shows them in a RecyclerView, one row
 * per entry with its Brans and Konu text and its Tarih value split into a date and a time.
 * onCreate sets up the inherited drawer layout and calls dataFetchPut. dataFetchPut builds the
 * ExaminationService request from the inherited user's server, credentials and sinif, sezon, sube
 * and devre values, then runs WrittenExamTask. The task fetches in the background and fills the
 * list in onPostExecute.
 */
package com.tr.melvono.eyotek.Exam;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.Adapters.CustomWrittenExamRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WrittenExamination extends DrawerActivity {

    private StringBuilder uri;
    CustomWrittenExamRViewAdapter customWrittenExamRViewAdapter;
    private String[] branch;
    private Date[] date;
    private String[] time;
    private String[] description;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    /**
     * These formatters are shared by all instances. Each Tarih value is formatted twice, with
     * dd.MM.yyyy for the date and HH:mm for the 24-hour time, so 9:05 in the evening becomes
     * 21:05.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    static final SimpleDateFormat formatterForTime = new SimpleDateFormat("HH:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // Zeroes the margins of the inherited content container so the list fills it.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.yazili_konulari)+" ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // EXIT_UNTIL_COLLAPSED keeps the collapsed toolbar on screen while the list scrolls,
        // unlike the ENTER_ALWAYS flag used on the exam detail screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        dataFetchPut();

    }


    public void dataFetchPut() {
        // Each call uses a fresh builder, so calling dataFetchPut again issues one new request
        // instead of appending to the previous URL.
        uri = new StringBuilder();
        uri.append("http://").append(user.getServer())
                .append("/api/Parent/ExaminationService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&sinif=").append(user.getSinif())
                .append("&sezon=").append(user.getSezon())
                .append("&sube=").append(user.getSube())
                .append("&devre=").append(user.getDevre());

        new WrittenExamTask().execute(uri.toString());


    }

    public class WrittenExamTask extends AsyncTask<String, Void, String> {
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
        protected void onPostExecute(String result) {

            // checkForError gets the raw body and returns the text parsed below. A body that is
            // not a JSON array ends in the catch, and the list is left unchanged.
            String s = ConstantValues.checkForError(result, getApplicationContext());

            try {
                JSONArray jsonArray = new JSONArray(s);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                branch = jsonParserLocal.jsonParserJsonarrayToArray("Brans");
                description = jsonParserLocal.jsonParserJsonarrayToArray("Konu");
                // Tarih is read as Date objects, so one value per entry feeds both the date and
                // the time column.
                date = jsonParserLocal.jsonParserJsonarrayToDateArray("Tarih");

                List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

                // branch.length sets the row count, so description and date must hold at least as
                // many entries. Both text values are trimmed of surrounding whitespace.
                for (int i = 0; i < branch.length; i++) {
                    HashMap<String, String> hm = new HashMap<String, String>();

                    hm.put("branch", branch[i].trim());
                    hm.put("time", formatterForTime.format(date[i]));
                    hm.put("descript", description[i].trim());
                    hm.put("date", formatter.format(date[i]));

                    aList.add(hm);
                }

                // An empty result shows the no-data message in place of the list, and a non-empty
                // one hides that message again.
                if (aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                customWrittenExamRViewAdapter = new CustomWrittenExamRViewAdapter(aList, getBaseContext());
                rv.setAdapter(customWrittenExamRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(WrittenExamination.this));
                Log.d("rvCount ", "" + customWrittenExamRViewAdapter.getItemCount());

                progressBar.setVisibility(View.GONE);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
