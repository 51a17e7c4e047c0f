/*
 * Shows the remarks returned by the server as a dated list inside the drawer screen. onCreate sets
 * up the views and toolbar and then calls fetchData, which builds the request from the signed-in
 * user and runs it on a background AsyncTask. When the task finishes, the response goes through
 * ConstantValues.checkForError and is parsed into the parallel dates and remarks arrays on the
 * activity. Only after that is the inner adapter created and attached, because the adapter reads
 * those arrays directly and would fail on nulls if bound earlier.
 */
package com.tr.melvono.eyotek.TeacherRemark;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class TeacherRemarkListActivity extends DrawerActivity {


    private RecyclerView rv;
    private ProgressBar progBar;
    private TextView headerText;
    private CustomRemarkListRVAdapter customAdapter;
    /**
     * Filled together in onPostExecute; index i of dates and of remarks describe the same row, and
     * the adapter counts rows by dates alone.
     */
    private Date[] dates;
    private String[] remarks;
    private String[] states;
    /**
     * Shared by every row; the pattern prints day.month.year followed by 24-hour time.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // activityContent comes from DrawerActivity; clearing its margins lets the list fill the
        // content area.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);
        rv = (RecyclerView) findViewById(R.id.rv);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle.setText(getString(R.string.rehber_ogretmen_gorus) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The toolbar scrolls away with the list but stops at its collapsed height instead of
        // leaving the screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fetchData();


    }


    public void fetchData() {

        StringBuilder uri = new StringBuilder();
        // user comes from DrawerActivity; the query carries its number, key, type and season.
        uri.append("http://").append(user.getServer()).append("/api/Parent/getTeacherRemarkService?")
                .append("userNo=").append(user.getUserNo()).append("&userKey=").append(user.getPassword())
                .append("&userType=").append(user.getUserType()).append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {

                // Runs off the main thread; uri[0] is the single string passed to execute below.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Runs on the UI thread, so the views can be changed here; the checked string is
                // what gets parsed.
                String response = ConstantValues.checkForError(s, getApplicationContext());

                try {
                    JSONArray jsArray = new JSONArray(response);
                    JsonParserLocal jp = new JsonParserLocal(jsArray);
                    dates = jp.jsonParserJsonarrayToDateArray("g_tarih");
                    remarks = jp.jsonParserJsonarrayToArray("nota");

                    // An empty result still goes on to attach an adapter, which then reports zero
                    // items under the message.
                    if (dates.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    customAdapter = new CustomRemarkListRVAdapter(getBaseContext());
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    rv.setAdapter(customAdapter);
                    progBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());

    }

    /**
     * Inner class so it can read the activity's dates and remarks; setAnimation comes from
     * ViewHolderAnimator.
     */
    class CustomRemarkListRVAdapter extends ViewHolderAnimator<CustomRemarkListRVAdapter.RemarkViewHolder> {


        Context context;

        public CustomRemarkListRVAdapter(Context context1) {
            super(context1);
            context = context1;
        }


        @Override
        public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater infl = LayoutInflater.from(context);
            return new RemarkViewHolder(infl.inflate(R.layout.remark_placeholder, parent, false));
        }

        @Override
        public void onBindViewHolder(RemarkViewHolder holder, int position) {

            // position always lies below dates.length, and remarks must be at least as long for
            // the same index.
            holder.dateTV.setText(formatter.format(dates[position]));
            holder.remarkTV.setText(remarks[position]);
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return dates.length;
        }

        class RemarkViewHolder extends RecyclerView.ViewHolder {

            TextView dateTV;
            TextView remarkTV;

            public RemarkViewHolder(View itemView) {
                super(itemView);
                dateTV = (TextView) itemView.findViewById(R.id.dateTextView);
                remarkTV = (TextView) itemView.findViewById(R.id.remarkTextView);
            }
        }
    }
}
