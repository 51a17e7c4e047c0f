/*
 * Shows the list of surveys for the signed-in user. On creation it sets up the collapsing toolbar,
 * then fetchData requests the survey list from the server on a background task. The JSON reply is
 * split into three parallel arrays held by the activity. The inner adapter reads those arrays by
 * row position. Tapping a row opens AnketQuestionsMain for that survey's code.
 */
package com.tr.melvono.eyotek.Anket;

import android.content.Context;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;

public class AnketListActivity extends DrawerActivity {

    /**
     * Created anew on every successful fetch, once the parallel arrays are filled, because its
     * item count reads anketNames directly.
     */
    private AnketRecyclerView customRVAdapter;
    public TextView headerText;
    public RecyclerView rv;
    ProgressBar progBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // These views come from the shared recycler_view layout, so each is looked up by id rather
        // than held in an activity-specific layout.
        rv = (RecyclerView) findViewById(R.id.rv);
        headerText = (TextView) findViewById(R.id.headerText);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbarTitle.setText(getString(R.string.anket));
        // activityContent and collapsingToolbar are used without being declared here, so they come
        // from DrawerActivity; this screen clears the content margins so the list fills the area.
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        param.setMargins(0, 0, 0, 0);
        AppBarLayout.LayoutParams toolbarParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The toolbar scrolls away with the list and collapses fully before it leaves the screen.
        toolbarParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fetchData();
    }

    /**
     * The query string carries the user's server, number, key, user type and season taken from the
     * inherited user object, so it must run after the drawer setup has populated that object.
     */
    public void fetchData(){
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Parent/GetAnketsService?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("userType=").append(user.getUserType()).append("&")
                .append("sezon=").append(user.getSezon());

        // onPreExecute and onPostExecute run on the UI thread and may touch views; only
        // doInBackground runs on a worker thread and does the network call.
        new AsyncTask<String, Void, String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The value returned by checkForError, not the raw body, is what gets parsed; the
                // progress bar is hidden before parsing so it disappears even when parsing fails.
                String response = ConstantValues.checkForError(s, getApplicationContext());
                progBar.setVisibility(View.GONE);
                try {
                    // If the response is not a JSON array, JSONException is caught below, and no
                    // adapter or empty message is set.
                    JSONArray jsonArray = new JSONArray(response);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // The three arrays are parallel: index i in each describes the same survey, so
                    // the adapter relies on them having equal lengths.
                    anketCodes = jsonParserLocal.jsonParserToIntArray("anketCode");
                    anketKimliks = jsonParserLocal.jsonParserToIntArray("anketKimlik");
                    anketNames = jsonParserLocal.jsonParserJsonarrayToArray("anketName");

                    customRVAdapter= new AnketRecyclerView(getApplicationContext());
                    // With zero surveys the header doubles as the "no data" message; otherwise it
                    // stays hidden.
                    if(customRVAdapter.getItemCount() == 0){
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    }else {
                        headerText.setVisibility(View.GONE);
                    }

                    rv.setAdapter(customRVAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(AnketListActivity.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    /**
     * Filled by onPostExecute and read by the inner adapter, which is an inner class and sees them
     * directly.
     */
    int[] anketCodes;
    int[] anketKimliks;
    String[] anketNames;

    public class AnketRecyclerView extends ViewHolderAnimator<AnketRecyclerView.AnketViewHolder>{

        public AnketRecyclerView(Context context) {
            super(context);
        }

        @Override
        public AnketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AnketViewHolder
                    (LayoutInflater.from(context).inflate(R.layout.anket_view_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(AnketViewHolder holder, final int position) {
            holder.anketName.setText(anketNames[position]);
            // The int is turned into a String first, because setText with a bare int would be
            // taken as a resource id.
            holder.anketCode.setText(anketCodes[position] + "");

            // The click listener captures the bound position, so it opens the survey shown in that
            // row at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the name and code are passed on, together with a "from" marker set to
                    // "menu"; anketKimliks is parsed but never sent.
                    Intent anketQuestionIntent = new Intent(getApplicationContext(), AnketQuestionsMain.class);
                    anketQuestionIntent.putExtra("from", "menu");
                    anketQuestionIntent.putExtra("name", anketNames[position]);
                    anketQuestionIntent.putExtra("anketCode", anketCodes[position]);
                    startActivity(anketQuestionIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows anketNames alone.
            return anketNames.length;
        }

        class AnketViewHolder extends RecyclerView.ViewHolder{

            TextView anketName, anketCode;

            public AnketViewHolder(View itemView) {
                super(itemView);
                anketName = (TextView) itemView.findViewById(R.id.anketName);
                anketCode = (TextView) itemView.findViewById(R.id.anketCode);
            }
        }
    }
}
