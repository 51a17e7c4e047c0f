/*
 * Lists the students returned by the GetAbsentStudents request for one class, which is picked by
 * the id extra of the starting intent. onCreate clears the content margins, reads that id into
 * classKimlik, sets up the toolbar and calls fetchData. fetchData downloads in the background and
 * then, on the UI thread, parses the JSON array into the parallel names and surnames arrays. The
 * nested adapter reads those two activity fields directly, so it is created only after they are
 * filled. A progress bar shows while the request runs and is hidden after parsing, whether parsing
 * succeeded or not.
 */
package com.tr.melvono.eyotek.Attendance;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;

public class AttendanceResult extends DrawerActivity {
    RecyclerView rv;
    /**
     * Filled in onPostExecute from the ADI field of each JSON object; names.length sets the row
     * count, and surnames is indexed in step with it.
     */
    String[] names;
    String[] surnames;
    /**
     * Read from the id extra, 0 when the intent carries none, and sent as kimlik.
     */
    int classKimlik;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        //Set activityContent layout_margin 0
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        // Sets zero margins on all four sides; the params object only takes effect once it is
        // passed back through setLayoutParams below.
        params.setMargins(0, 0, 0, 0);
        classKimlik = getIntent().getIntExtra("id", 0);
        activityContent.setLayoutParams(params);

        rv = (RecyclerView) findViewById(R.id.rv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);
        toolbarTitle.setText(getString(R.string.attendance_result) + " ");


        //set scrolling option of collapsing toolbar
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // EXIT_UNTIL_COLLAPSED lets the toolbar shrink to its minimum height while scrolling but
        // keeps it on screen, unlike ENTER_ALWAYS on the main attendance screen.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fetchData();

    }

    public void fetchData() {
        StringBuilder uri = new StringBuilder();
        // Always built from user, with no flag check, and adds the class id as kimlik alongside
        // the usual credentials and sezon.
        uri.append("http://")
                .append(user.getServer())
                .append("/api/Staff/GetAbsentStudents?")
                .append("userNo=")
                .append(user.getUserNo())
                .append("&userKey=")
                .append(user.getPassword())
                .append("&kimlik=")
                .append(classKimlik)
                .append("&sezon=")
                .append(user.getSezon());
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work starts; onPostExecute hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                String s1 = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    // The text from checkForError must parse as a JSON array; otherwise the
                    // JSONException branch leaves the list without an adapter.
                    JSONArray jsonArray = new JSONArray(s1);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    names = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
                    surnames = jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");

                    Log.d("Names String ", names.toString());

                    // if no data, set message to the header text
                    if (names.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    CustomAttendanceResultRVAdapter resultAdapter = new CustomAttendanceResultRVAdapter(getBaseContext());
                    rv.setAdapter(resultAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(AttendanceResult.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This line sits outside the try, so the bar is hidden after both a parsed
                // response and a JSONException.
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }


    /**
     * Binds the activity's names and surnames arrays into rows; it holds no data of its own, so
     * each row reflects whatever those fields hold when the list redraws.
     */
    class CustomAttendanceResultRVAdapter extends ViewHolderAnimator<CustomAttendanceResultRVAdapter.AttendanceResultHolder> {
        private Context context;

        public CustomAttendanceResultRVAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public AttendanceResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the context given at construction, which here is the
            // activity's base context.
            return new AttendanceResultHolder(LayoutInflater.from(context)
                    .inflate(R.layout.attendance_result, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceResultHolder holder, int position) {
            holder.nameTV.setText(names[position]);
            holder.surnameTV.setText(surnames[position]);
            // Row numbers are one-based, so position 0 shows 1.
            holder.numberTV.setText(String.valueOf(position + 1));
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The row count follows names only, so surnames needs at least as many entries.
            return names.length;
        }

        class AttendanceResultHolder extends RecyclerView.ViewHolder {
            TextView nameTV;
            TextView surnameTV;
            TextView numberTV;

            public AttendanceResultHolder(View itemView) {
                super(itemView);
                nameTV = (TextView) itemView.findViewById(R.id.nameTV);
                surnameTV = (TextView) itemView.findViewById(R.id.surnameTV);
                numberTV = (TextView) itemView.findViewById(R.id.numberTV);
            }
        }
    }
}
