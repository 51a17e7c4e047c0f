/*
 * Lists the user's journals and, when a row is tapped, asks the server for that journal's link and
 * opens it in a browser. onCreate configures the inherited layout and toolbar and calls
 * dataFetchPut, which runs AttendanceListTask on the URL from defineFetchURL. The task's
 * onPostExecute fills five parallel fields, three of text and two of ids, and only then attaches
 * CustomJournalListRViewAdapter, which reads them by position. The adapter's fetchData builds a
 * second request from the tapped row's ids and date range, and a second AsyncTask turns the reply
 * into an ACTION_VIEW intent.
 */
package com.tr.melvono.eyotek.Journal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class JournalListActivity extends DrawerActivity {

    private RecyclerView rv;
    private ProgressBar progressBar;
    CustomJournalListRViewAdapter customAttendanceClassListRViewAdapter;
    private ProgressDialog dialog;

    public StringBuilder uri;
    public JSONArray jsonArray;
    /**
     * AttendanceListTask sets these parallel arrays in one pass. Index i in each describes the
     * same journal, and the int ids are later sent back by fetchData.
     */
    public String[] bultenNames, dateRanges, bultenTypes;
    public int[] bultenIds, bultenTypeIds;

    private TextView headerText;
    /**
     * Holds the last link opened; each successful link reply overwrites it.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.bultenler) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        dataFetchPut();
    }

    /**
     * Besides returning the URL, this stores the builder in the public uri field, so that field
     * reflects the last list URL built.
     */
    public String defineFetchURL() {
        uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/GetJournalListService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&sezon=").append(user.getSezon());

        return uri.toString();
    }

    public void dataFetchPut() {
        // An AsyncTask instance can execute only once, so each call creates a new one.
        new AttendanceListTask().execute(defineFetchURL());
    }

    public class AttendanceListTask extends AsyncTask<String, Void, String> {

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
            // Runs on the main thread. If the checked text is not a JSON array, JSONException is
            // only printed: the arrays stay null, no adapter is attached and the progress bar
            // stays visible.
            String s = ConstantValues.checkForError(result, getApplicationContext());
            try {
                JSONArray jsonArray = new JSONArray(s);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                bultenNames = jsonParserLocal.jsonParserJsonarrayToArray("BultenName");
                bultenTypes = jsonParserLocal.jsonParserJsonarrayToArray("BultenTypeName");
                dateRanges = jsonParserLocal.jsonParserJsonarrayToArray("TarihAraligi");
                bultenIds = jsonParserLocal.jsonParserToIntArray("BultenId");
                bultenTypeIds = jsonParserLocal.jsonParserToIntArray("BultenTypeId");

                // An empty list shows the no-data header, and an adapter with zero rows is still
                // attached.
                if (bultenNames.length == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else headerText.setVisibility(View.GONE);

                customAttendanceClassListRViewAdapter = new CustomJournalListRViewAdapter(getBaseContext());
                rv.setAdapter(customAttendanceClassListRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(JournalListActivity.this));
                // Logs the row count, which equals bultenNames.length.
                Log.d("rvCount ", "" + customAttendanceClassListRViewAdapter.getItemCount());

                progressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class CustomJournalListRViewAdapter extends ViewHolderAnimator<CustomJournalListRViewAdapter.AttendanceClassList> {
        Context context;

        public CustomJournalListRViewAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public AttendanceClassList onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.journal_item_placeholder, parent, false);
            AttendanceClassList viewHolder = new AttendanceClassList(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AttendanceClassList holder, final int position) {
            // Three arrays are read at the same index, so dateRanges and bultenTypes must be at
            // least as long as bultenNames.
            holder.bultenName.setText(bultenNames[position]);
            holder.dateRange.setText(dateRanges[position]);
            holder.bultenType.setText(bultenTypes[position]);

            // position is captured as final when the row is bound. Each tap starts a separate link
            // request, so repeated taps send repeated requests.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        fetchData(position);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            setAnimation(holder.itemView, position);
        }

        class AttendanceClassList extends RecyclerView.ViewHolder {
            TextView bultenName,
                    dateRange,
                    bultenType;

            public AttendanceClassList(View itemView) {
                super(itemView);
                bultenName = (TextView) itemView.findViewById(R.id.bultenName);
                bultenType = (TextView) itemView.findViewById(R.id.bultenType);
                dateRange = (TextView) itemView.findViewById(R.id.dateRange);
            }
        }

        @Override
        public int getItemCount() {
            return bultenNames.length;
        }

        /**
         * Host, user number and key come from CollapsingToolbarDemo.user, while serverName and
         * sezon come from the activity's inherited user. The date range and server name are
         * URL-encoded as UTF-8 because they travel as query values. For example, a space becomes
         * '+' and '/' becomes %2F, so each stays inside its own parameter.
         */
        public void fetchData(int position) throws UnsupportedEncodingException {
            StringBuilder uri = new StringBuilder();
            uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Parent/getJournalLinkService?")
                    .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo())
                    .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                    .append("&journalId=").append(bultenIds[position])
                    .append("&journalTypeId=").append(bultenTypeIds[position])
                    .append("&tarihAraligi=").append(URLEncoder.encode(dateRanges[position], "UTF-8"))
                    .append("&serverName=").append(URLEncoder.encode(user.getServer(), "UTF-8"))
                    .append("&sezon=").append(user.getSezon());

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

                    // The bar is hidden before the reply is checked, so it disappears whether or
                    // not a link is opened.
                    progressBar.setVisibility(View.GONE);
                    String str = ConstantValues.checkForError(s, getApplicationContext());

                    // Replies of 10 characters or fewer are dropped with no message. Longer ones
                    // lose one character at each end, so a 14-character reply yields a
                    // 12-character URL.
                    if (str.length() > 10) {
                        // the link comes wrapped in quotes; strip the first and last character
                        url = str.substring(1);
                        url = url.substring(0, url.length() - 1);
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        // NEW_TASK is required because the intent is started from the application
                        // context rather than from an activity.
                        browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(browse);
                    }
                }
            }.execute(uri.toString());
        }
    }
}
