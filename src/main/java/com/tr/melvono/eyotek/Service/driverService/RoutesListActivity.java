/*
 * Lists a staff user's route tours and opens the student list of a tapped tour. onCreate binds the
 * views, configures the toolbar and, unless the user type is "o", calls fetchData. fetchData shows
 * the progress bar, downloads the GetRoutList response on a worker thread, parses it into four
 * parallel arrays and then installs the adapter. The adapter reads those arrays by position, so
 * they must be filled before it is created, and serviceIds decides how many rows exist.
 */
package com.tr.melvono.eyotek.Service.driverService;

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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RoutesListActivity extends DrawerActivity {
    /**
     * These are parallel arrays: index i in each one describes the same tour row, and all are
     * assigned together in onPostExecute.
     */
    public Date[] startDates;
    public Date[] endDates;
    public int[] tourIds;
    public int[] serviceIds;
    /**
     * Formats start and end times as hours and minutes, for example 07:05.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
     CustomServiceListRviewAdapter adapter;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params);
        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stays hidden until onPreExecute shows it for the request.
        progressBar.setVisibility(View.GONE);
        headerText = (TextView)findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.servis) + " ");

        AppBarLayout.LayoutParams params2 = (AppBarLayout.LayoutParams) collapsingToolbar
                .getLayoutParams();
        params2.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        // The comparison ignores case, so "O" also skips the fetch; in that case no adapter is set
        // and the list stays empty.
        if(!user.getUserType().equalsIgnoreCase("o") )fetchData();

    }

    /**
     * The query carries userNo, userKey and sezon from the logged-in user.
     */
    public StringBuilder defineFetchUri(){
        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetRoutList?")
                .append("userNo=").append(user.getUserNo()).append("&")
                .append("userKey=").append(user.getPassword()).append("&")
                .append("sezon=").append(user.getSezon());
        return uri;
    }

    public void fetchData(){
        StringBuilder uri = defineFetchUri();

        new AsyncTask<String, Void, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... strings) {
                return ConstantValues.fetchDataFromUri(strings[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String checked = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(checked);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // The adapter indexes start and end dates with the same position as
                    // serviceIds, so each array must be at least as long as serviceIds.
                    startDates = jsonParserLocal.jsonParserJsonarrayToDateArray("Baslangic");
                    endDates = jsonParserLocal.jsonParserJsonarrayToDateArray("Bitis");
                    tourIds = jsonParserLocal.jsonParserToIntArray("Id");
                    serviceIds = jsonParserLocal.jsonParserToIntArray("Servis_Id");

                    // An empty result shows the no_any_data header; otherwise the header is
                    // hidden. Either way the adapter is still installed, with zero rows when
                    // empty.
                    if(serviceIds.length == 0){
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    }
                    else {
                        headerText.setVisibility(View.GONE);
                    }

                     // Created only after the arrays are assigned, because getItemCount and
                     // binding read them directly.
                     adapter = new CustomServiceListRviewAdapter(getBaseContext());
                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(RoutesListActivity.this));

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    public class CustomServiceListRviewAdapter extends ViewHolderAnimator<CustomServiceListRviewAdapter.TourHolder>{

        public CustomServiceListRviewAdapter(Context context) {
            super(context);
        }

        @Override
        public TourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourHolder(LayoutInflater.from(context).inflate(R.layout.tour_holder_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(TourHolder holder, final int position) {
            // position is final inside the listener, so a tap sends the tourIds entry of the row
            // as it was bound.
            holder.startTimeTV.setText(formatter.format(startDates[position]));
            holder.endTimeTV.setText(formatter.format(endDates[position]));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), StudentListinRouteActivity.class);
                    // StudentListinRouteActivity receives the tour id under the "turid" key.
                    intent.putExtra("turid", tourIds[position]);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // setAnimation is inherited from ViewHolderAnimator and receives the row view and its
            // position.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows serviceIds only; the lengths of startDates, endDates and
            // tourIds are not checked against it.
            return serviceIds.length;
        }

        class TourHolder extends RecyclerView.ViewHolder{
            TextView startTimeTV, endTimeTV;

            public TourHolder(View itemView) {
                super(itemView);
                startTimeTV = (TextView)itemView.findViewById(R.id.startDateTV);
                endTimeTV = (TextView)itemView.findViewById(R.id.endDateTV);
            }
        }
    }


}
