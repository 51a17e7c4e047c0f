/*
 * Loads the current user's meal kinds from the server, lists them in a RecyclerView, and opens
 * MealsClassListActivity for the kind that is tapped. onCreate sets up the drawer layout and
 * toolbar, then calls fetchData. fetchData's AsyncTask downloads and parses the JSON, and only
 * after that creates the inner adapter. The adapter reads the activity's ogunNames and ogunKods
 * arrays directly, so both must be filled before it is attached.
 */
package com.tr.melvono.eyotek.MealsAbsenteesm;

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

import org.json.JSONArray;
import org.json.JSONException;

public class MealsKindListActivity extends DrawerActivity {
    /**
     * Names from the "OgunAD" field of each JSON element. Row count and row text come from here,
     * and it stays null until a response parses.
     */
    String[] ogunNames;
    private RecyclerView rv;
    private OgunListRVAdapter ogunListRVadapter;
    private ProgressBar progBar;
    private TextView headerText;
    /**
     * Codes from the "OgunKod" field. The adapter reads them with the same row position as
     * ogunNames.
     */
    int[] ogunKods;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);

        // Sets the margins of activityContent, inherited from DrawerActivity, to zero on every
        // side, so the list fills the content area.
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView) findViewById(R.id.rv);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView) findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.ogun_select) + " ");
        // scroll | exitUntilCollapsed
        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(3);

        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));

        fetchData();
    }

    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");


    /**
     * Builds the GetOguns request URL from the user's server, number, key, sube and sezon, then
     * runs it on an AsyncTask. The download runs in doInBackground, while all view changes happen
     * in onPreExecute and onPostExecute on the main thread.
     */
    public void fetchData() {

        StringBuilder uri = new StringBuilder();
        uri.append("http://").append(user.getServer()).append("/api/Staff/GetOguns?").append("userNo=").append(user.getUserNo())
                .append("&userKey=").append(user.getPassword())
                .append("&subeKod=").append(user.getSube())
                .append("&sezon=")
                .append(user.getSezon());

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
                // The raw response passes through checkForError, with the application context,
                // before it is parsed as a JSON array.
                String s1 = ConstantValues.checkForError(s, getApplicationContext());
                try {
                    JSONArray jsonArray = new JSONArray(s1);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    ogunNames = jsonParserLocal.jsonParserJsonarrayToArray("OgunAD");
                    ogunKods = jsonParserLocal.jsonParserToIntArray("OgunKod");
                    // An empty array still gets an adapter, with zero rows; only the header text
                    // shows that there is no data.
                    if (ogunNames.length == 0) {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    } else
                        headerText.setVisibility(View.GONE);

                    // The adapter is created only here, after both arrays are assigned, so
                    // getItemCount and onBindViewHolder never see them as null.
                    ogunListRVadapter = new OgunListRVAdapter(getBaseContext());
                    rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    rv.setAdapter(ogunListRVadapter);


                    progBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    /**
     * ViewHolderAnimator supplies the context field and the setAnimation method used below.
     */
    class OgunListRVAdapter extends ViewHolderAnimator<OgunListRVAdapter.OgunItemViewHolder> {

        public OgunListRVAdapter(Context context) {
            super(context);
        }

        @Override
        public OgunItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OgunItemViewHolder(LayoutInflater.from(context).inflate(R.layout.student_student_list_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(OgunItemViewHolder holder, final int position) {
            holder.ogunNamesTV.setText(ogunNames[position]);

            // The listener keeps the position from bind time and uses it to pick the matching code
            // from ogunKods.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent classListIntent = new Intent(MealsKindListActivity.this, MealsClassListActivity.class);
                    // The chosen code reaches MealsClassListActivity through its static ogunKod
                    // field rather than the Intent, so it has to be set before startActivity.
                    MealsClassListActivity.ogunKod = ogunKods[position];
                    startActivity(classListIntent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            // The base-class animation runs on every bind, keyed by the row position.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return ogunNames.length;
        }

        class OgunItemViewHolder extends RecyclerView.ViewHolder {
            TextView ogunNamesTV;

            public OgunItemViewHolder(View itemView) {
                super(itemView);
                ogunNamesTV = (TextView) itemView.findViewById(R.id.nameText);
            }
        }
    }

}
