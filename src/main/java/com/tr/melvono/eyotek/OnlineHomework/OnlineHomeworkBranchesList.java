/*
 * Shows the signed-in user's online homework list in a RecyclerView inside the drawer layout.
 * onCreate adjusts the layout and toolbar, then calls dataFetch. dataFetch requests the list on a
 * background thread and, back on the UI thread, fills one parallel array per JSON key. The inner
 * adapter reads those arrays by row position, so they must be assigned before the adapter is
 * created. Tapping a row that has questions, for user type "o", opens the question screen with
 * that homework's id, branch and question count.
 */
package com.tr.melvono.eyotek.OnlineHomework;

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

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.OnlineHomework.OnlineHwQues.OnlineHomeworkQuestionsMain;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineHomeworkBranchesList extends DrawerActivity {

    /**
     * Parallel per-row arrays filled in dataFetch; index i of each describes the same homework,
     * and the adapter reads them all by position up to homeworkIds.length.
     */
    Date[] givenDates;
    Date[] controlDates;
    String[] branches;
    String[] subjects;
    int[] homeworkIds;
    int[] corrects;
    int[] incorrects;
    int[] soruNumbers;

    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerTextView;

    OnlineHomeworkBranchesRecyclerView onlineHomeworkBranchesRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_view);

        // Clears the margins of the inherited activityContent container, so this screen's content
        // sits with no margin.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv=(RecyclerView)findViewById(R.id.rv);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        headerTextView=(TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.online_odev) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // SCROLL with EXIT_UNTIL_COLLAPSED lets the toolbar scroll away with the list until it
        // reaches its collapsed height, where the theme-colored scrim covers it.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        dataFetch();
    }

    public void dataFetch(){
        StringBuilder uri = new StringBuilder();

        // User number, key and season are appended as they are, as query parameters of a single
        // GET URL.
        uri.append("http://" + user.getServer() + "/api/Parent/GetOnlineHomeworkBranchesService?")
                .append("userNo=" + user.getUserNo())
                .append("&userKey=" + user.getPassword())
                .append("&sezon=" + user.getSezon());

        // onPreExecute and onPostExecute run on the UI thread, so they may touch views; only the
        // network fetch in doInBackground runs off it.
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                return ConstantValues.fetchDataFromUri(params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                s = ConstantValues.checkForError(s, getApplicationContext());

                try {
                    // Any JSONException from here on skips adapter setup entirely, leaving the
                    // list and the no-data message untouched.
                    JSONArray jsonArray = new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    homeworkIds = jsonParserLocal.jsonParserToIntArray("Id");
                    subjects = jsonParserLocal.jsonParserJsonarrayToArray("Konu");
                    branches = jsonParserLocal.jsonParserJsonarrayToArray("branch");
                    corrects = jsonParserLocal.jsonParserToIntArray("dogru");
                    incorrects = jsonParserLocal.jsonParserToIntArray("yanlis");
                    givenDates = jsonParserLocal.jsonParserJsonarrayToDateArray("givenDate");
                    Log.d("givenDate : ", "" + givenDates.length);
                    controlDates = jsonParserLocal.jsonParserJsonarrayToDateArray("controlDate");
                    soruNumbers = jsonParserLocal.jsonParserToIntArray("isSoru");

                    // Created only after every array is assigned, because getItemCount
                    // dereferences homeworkIds.
                    onlineHomeworkBranchesRecyclerView= new OnlineHomeworkBranchesRecyclerView(getApplicationContext());

                    // A zero-length response shows the no-data text in the header instead of an
                    // empty list.
                    if(onlineHomeworkBranchesRecyclerView.getItemCount()==0){
                        headerTextView.setVisibility(View.VISIBLE);
                        headerTextView.setText(getString(R.string.no_any_data));
                    }else {
                        headerTextView.setVisibility(View.GONE);
                    }

                    rv.setAdapter(onlineHomeworkBranchesRecyclerView);
                    rv.setLayoutManager(new LinearLayoutManager(OnlineHomeworkBranchesList.this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether parsing succeeded or threw JSONException, so the spinner is hidden
                // once such a response is handled.
                progressBar.setVisibility(View.GONE);

            }
        }.execute(uri.toString());
    }

    public class OnlineHomeworkBranchesRecyclerView extends ViewHolderAnimator<OnlineHomeworkBranchesRecyclerView.OnlineHomeworkBranchVH>{
        Context context;

        /**
         * The month abbreviation follows the device default locale; for example, an English locale
         * turns 5 March into "Mar-05".
         */
        SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd");

        public OnlineHomeworkBranchesRecyclerView(Context context) {
            super(context);
            this.context=context;
        }

        @Override
        public OnlineHomeworkBranchVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OnlineHomeworkBranchVH(LayoutInflater.from(context).inflate(R.layout.online_homework_branch, parent,false));
        }

        @Override
        public void onBindViewHolder(OnlineHomeworkBranchVH holder, final int position) {
            holder.givenDate.setText(formatter.format(givenDates[position]));
            holder.controlDate.setText(formatter.format(controlDates[position]));
            holder.branchText.setText(branches[position]);
            holder.subjectText.setText(subjects[position]);

            // Only students can open homeworks that have questions
            if(user.getUserType().equalsIgnoreCase("o") && soruNumbers[position] > 0){
                // The listener captures this bind's final position, so a later click opens the
                // homework that was bound here.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),OnlineHomeworkQuestionsMain.class);
                        intent.putExtra("odevId", homeworkIds[position]);
                        intent.putExtra("branchName",branches[position]);
                        intent.putExtra("questions", soruNumbers[position]);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
            } else {
                // Removing the listener is needed because a recycled holder keeps the listener
                // from its previous row; without this, a row that should not open could open
                // another homework.
                holder.itemView.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from homeworkIds alone; the other arrays must be at least as
            // long, or binding throws an index error.
            return homeworkIds.length;
        }

        class OnlineHomeworkBranchVH extends RecyclerView.ViewHolder{
            TextView givenDate, controlDate, branchText, subjectText;

            public OnlineHomeworkBranchVH(View itemView) {
                super(itemView);
                // Views are looked up once per holder, so each bind only sets text.
                givenDate=(TextView )itemView.findViewById(R.id.firstDate);
                controlDate=(TextView)itemView.findViewById(R.id.secondDate);
                branchText = (TextView)itemView.findViewById(R.id.branchTextView);
                subjectText = (TextView)itemView.findViewById(R.id.subjectText);
            }
        }
    }
}
