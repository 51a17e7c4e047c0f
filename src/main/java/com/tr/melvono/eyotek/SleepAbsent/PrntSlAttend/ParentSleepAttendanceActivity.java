/*
 * Shows a parent the history of sleep attendance records as a scrolling list, one row per record.
 * onCreate sets up the layout and collapsing toolbar and then calls fetchData. fetchData builds a
 * request URL from the signed-in user's fields, downloads it with an AsyncTask off the UI thread,
 * and parses the JSON array on the UI thread into the parallel states and dates fields. The inner
 * adapter keeps no data of its own and reads those activity fields directly, so it is created only
 * after both arrays are assigned.
 */
package com.tr.melvono.eyotek.SleepAbsent.PrntSlAttend;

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
import android.widget.ImageView;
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

public class ParentSleepAttendanceActivity extends DrawerActivity {
    private CustomNotificationListRViewAdapter customNotificationListRViewAdapter;
    private RecyclerView rv;
    private ProgressBar progBar;
    /**
     * states and dates are parallel arrays filled together in onPostExecute; index i of each
     * describes the same record and row i of the list.
     */
    private int[] states;
    private Date[] dates;
    private TextView headerText;
    /**
     * Indexed directly by a state code in onBindViewHolder, so code n shows the string at position
     * n of the array resource.
     */
    String[] sleepStatuses;
    /**
     * Shared by all rows and prints a two-digit day, month, four-digit year, then 24-hour time.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        sleepStatuses = getResources().getStringArray(R.array.sleep_status_array);

        // Clears the margins of the drawer's content area so the list fills it edge to edge.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progBar = (ProgressBar) findViewById(R.id.progressBar);

        headerText = (TextView) findViewById(R.id.headerText);


        toolbarTitle.setText(getString(R.string.uyku) + " ");

        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // With these flags the collapsing toolbar scrolls away with the list but stops once it
        // reaches its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));


        // Loading starts only after every view is looked up, because the callback writes to
        // headerText, rv and progBar.
        fetchData();
    }

    // fetch data from server
    public void fetchData() {
        StringBuilder uri = new StringBuilder();

        // The request goes to the user's own server and is scoped by user number, key and season.
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Parent/GetSleepAttendanceService?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&sezon=")
                .append(user.getSezon());

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the network work starts; it is hidden again only at the end of the
                // successful parsing path.
                progBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                // Runs on a background thread, and the whole response string is handed to
                // onPostExecute.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The response passes through checkForError with the application context, and its
                // return value is what gets parsed as a JSON array.
                String str = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(str);

                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // Reads the "State" field of every element as ints and the "Date" field as
                    // dates, giving two arrays in the same element order.
                    states = jsonParserLocal.jsonParserToIntArray("State");
                    dates = jsonParserLocal.jsonParserJsonarrayToDateArray("Date");

                    // An empty result shows a message in headerText instead of rows; the adapter
                    // is still attached, with zero items.
                    if (states.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    // A new adapter is made on each fetch; it reads the freshly assigned arrays
                    // through the outer instance.
                    customNotificationListRViewAdapter = new CustomNotificationListRViewAdapter(getBaseContext());
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    rv.setAdapter(customNotificationListRViewAdapter);
                    progBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.execute(uri.toString());
    }

    /**
     * Item count and row contents come from the outer activity's states, dates and sleepStatuses,
     * so it must be built after they are assigned.
     */
    class CustomNotificationListRViewAdapter extends ViewHolderAnimator<CustomNotificationListRViewAdapter.NotificationViewHolder> {

        public CustomNotificationListRViewAdapter(Context context) {
            super(context);

        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.parent_sleep_attendance_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {

            // Codes 1 to 4 pick distinct icons, and any other value, 0 included, shows the empty
            // icon; for example, state 2 shows sleep_less.
            switch (states[position]) {
                case 1:
                    holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.sleep));
                    break;

                case 2:
                    holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.sleep_less));
                    break;

                case 3:
                    holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.not_slept));
                    break;

                case 4:
                    holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.today_apsend));
                    break;

                default:
                    holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_icon));
                    break;
            }

            holder.dateLabel.setText(formatter.format(dates[position]));
            // The same code also picks the label: state 3 shows sleepStatuses[3].
            holder.statusLabel.setText(sleepStatuses[states[position]]);

            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Row count equals the number of parsed states.
            return states.length;
        }

        /**
         * Holds the three views of one row, looked up once when the row is inflated so binding
         * does not search the view tree again.
         */
        class NotificationViewHolder extends RecyclerView.ViewHolder {


            ImageView statusImageView;
            TextView dateLabel;
            TextView statusLabel;

            public NotificationViewHolder(View itemView) {
                super(itemView);

                statusImageView = (ImageView) itemView.findViewById(R.id.statusImageView);
                dateLabel = (TextView) itemView.findViewById(R.id.dateTextView);
                statusLabel = (TextView) itemView.findViewById(R.id.statusLabel);
            }
        }
    }
}
