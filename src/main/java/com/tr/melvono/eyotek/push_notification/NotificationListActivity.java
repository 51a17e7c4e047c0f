/*
 * Loads the signed-in user's notification list from the server and shows it in a scrolling list.
 * fetchData builds a request URL from the user's details and runs it on a background AsyncTask.
 * The JSON reply is split into three parallel arrays of titles, messages and dates held by the
 * activity. The inner adapter reads those arrays directly by position. The adapter is created only
 * after the arrays are filled, because its item count comes from titles.
 */
package com.tr.melvono.eyotek.push_notification;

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

public class NotificationListActivity extends DrawerActivity {

    /**
     * These three arrays are parallel: index i in each describes the same notification. They stay
     * null until a fetch has been parsed.
     */
    private String[] titles;
    private String[] messages;
    private Date[] dates;
    /**
     * Formats with a 24-hour day.month.year hour:minute pattern. It is shared by every instance
     * and used only from onBindViewHolder.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    private RecyclerView rv;
    private CustomNotificationListRViewAdapter customNotificationListRViewAdapter;

    private ProgressBar progBar;
    private TextView headerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_view);
        // Clears the margins of activityContent, which this class uses but does not declare, so
        // the list fills the content area.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText( getString(R.string.bildirimlerim) + " ");
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // Lets the collapsing toolbar scroll away with the content, collapsing before it leaves
        // the screen.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(
                R.color.theme_color));

        // Runs last because the task callbacks use progBar, headerText and rv, which are looked up
        // above.
        fetchData();
    }

    public void fetchData() {

        StringBuilder uri = new StringBuilder();
        // Plain http, with the server host taken from the user object and all credentials sent as
        // query parameters.
        uri.append("http://").append(user.getServer()).append("/api/Parent/GetNotificationListService?");
        uri.append("userNo=").append(user.getUserNo()).
                append("&userKey=").append(user.getPassword()).append("&userType=").append(user.getUserType()).append
                ("&firmaKod=").append(user.getFirmaKod());

        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread. The URL arrives as uri[0] through execute below.
        new AsyncTask<String, Void, String>() {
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
                // If the reply is not a JSON array, the JSONException below is only printed. In
                // that case no adapter is set and the progress bar stays visible.
                String json_with_no_error = ConstantValues.checkForError(s, getApplicationContext());

                try {
                    JSONArray jsonArray = new JSONArray(json_with_no_error);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    titles = jsonParserLocal.jsonParserJsonarrayToArray("Title");
                    messages = jsonParserLocal.jsonParserJsonarrayToArray("Message");
                    dates = jsonParserLocal.jsonParserJsonarrayToDateArray("zaman");

                    // An empty list shows the no-data header, but an adapter with zero items is
                    // still attached.
                    if (titles.length == 0 ) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    }else
                        headerText.setVisibility(View.GONE);

                    // Each fetch builds a new adapter, so it always reads the arrays that were
                    // just assigned.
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


    class CustomNotificationListRViewAdapter extends ViewHolderAnimator<CustomNotificationListRViewAdapter.NotificationViewHolder> {

        class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView messageText;
            TextView timeText;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.titleTextView);
                messageText = (TextView) itemView.findViewById(R.id.messageTextView);
                timeText = (TextView) itemView.findViewById(R.id.dateTextView);

                // set typeface
                titleText.setTypeface(tf);
                messageText.setTypeface(tf);
                timeText.setTypeface(tf);
            }
        }

        public CustomNotificationListRViewAdapter(Context context) {
                super(context);
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself. The context
            // used here comes from ViewHolderAnimator.
            return new NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_placeholder, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            // Assumes messages and dates have at least as many entries as titles, since only
            // titles sets the count.
            holder.titleText.setText(titles[position]);
            holder.messageText.setText(messages[position]);
            holder.timeText.setText(formatter.format(dates[position]));

            // Passes the row view and its position to the base class's setAnimation.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

    }

}
