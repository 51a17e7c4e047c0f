/*
 * Loads the signed-in user's infirmary records from the server and shows them as a scrolling list.
 * onCreate sets up the inherited drawer layout and collapsing toolbar, then calls fetchData.
 * fetchData builds a query URL from the user's server, number, key and season and runs an
 * AsyncTask that does the request off the main thread. Its onPostExecute parses the reply into
 * five parallel arrays held in the activity's fields. Only after those arrays are filled is the
 * inner adapter created and attached, and it reads the same fields by row position.
 */
package com.tr.melvono.eyotek.Infirmary;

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

public class InfirmaryListActivity extends DrawerActivity {

    /**
     * These arrays are filled together in onPostExecute, and index i of each belongs to the same
     * record. They stay null until a response parses, so the adapter is only created after that
     * point.
     */
    private Date[] dates;
    private String[] states;
    private String[] diognosises;
    private String[] conclusions;
    private String[] descriptions;
    private ProgressBar progBar;
    private RecyclerView rv;
    private CustomInfirmaryListRVAdapter customAdapter;
    private TextView headerText;
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // activityContent comes from DrawerActivity; zeroing all four margins lets the list fill
        // the content area.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.revir) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // SCROLL combined with EXIT_UNTIL_COLLAPSED lets the toolbar scroll away with the list but
        // stop at its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        // This is called last so that progBar, headerText and rv are already bound when the task
        // touches them.
        fetchData();
    }

    public void fetchData() {
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/getInfirmaryService?")
                .append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&sezon=").append(user.getSezon());

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                // Runs on a worker thread; uri[0] is the string passed to execute below.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // This runs on the main thread, so views are updated directly. If the checked text
                // is not a JSON array, JSONException is only printed: the arrays stay null, no
                // adapter is set and the progress bar stays visible.
                String str = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(str);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    dates = jsonParserLocal.jsonParserJsonarrayToDateArray("Tarih");
                    states = jsonParserLocal.jsonParserJsonarrayToArray("Durum");
                    diognosises = jsonParserLocal.jsonParserJsonarrayToArray("Teshis");
                    conclusions = jsonParserLocal.jsonParserJsonarrayToArray("Sonuc");
                    descriptions = jsonParserLocal.jsonParserJsonarrayToArray("Aciklama");


                    // An empty array still gets an adapter with zero rows while the header shows
                    // the no-data message; any count above zero hides the header.
                    if (dates.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else headerText.setVisibility(View.GONE);

                    customAdapter = new CustomInfirmaryListRVAdapter(getBaseContext());
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    rv.setAdapter(customAdapter);
                    progBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    class CustomInfirmaryListRVAdapter extends ViewHolderAnimator<CustomInfirmaryListRVAdapter.InfirmaryViewHolder> {
        Context context;

        public CustomInfirmaryListRVAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public InfirmaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.infirmary_placeholder, parent, false);
            InfirmaryViewHolder viewHolder = new InfirmaryViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(InfirmaryViewHolder holder, int position) {
            // All five arrays are read at the same position, so each must be at least as long as
            // dates, which getItemCount uses as the row count.
            holder.dateTV.setText(formatter.format(dates[position]));
            holder.stateTV.setText(states[position]);
            holder.diognosisTV.setText(diognosises[position]);
            holder.conclusionTV.setText(conclusions[position]);
            holder.descriptionTV.setText(descriptions[position]);

            // Hands the row and its position to the inherited ViewHolderAnimator after the text is
            // set.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return dates.length;
        }

        /**
         * onCreateViewHolder inflates infirmary_placeholder; the five views are found once here
         * and reused whenever the holder is rebound.
         */
        class InfirmaryViewHolder extends RecyclerView.ViewHolder {
            TextView dateTV, stateTV, diognosisTV, conclusionTV, descriptionTV;

            public InfirmaryViewHolder(View itemView) {
                super(itemView);
                dateTV = (TextView) itemView.findViewById(R.id.dateTextView);
                stateTV = (TextView) itemView.findViewById(R.id.stateTextView);
                diognosisTV = (TextView) itemView.findViewById(R.id.diognosisTV);
                conclusionTV = (TextView) itemView.findViewById(R.id.conclusionTV);
                descriptionTV = (TextView) itemView.findViewById(R.id.descriptionTV);
            }
        }
    }
}
