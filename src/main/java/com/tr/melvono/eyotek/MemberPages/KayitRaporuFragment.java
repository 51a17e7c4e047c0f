/*
 * Loads a per-row report from a server after a permission check and shows it as a summary strip
 * plus a RecyclerView list. onCreateView binds the views and calls defineYetki, whose AsyncTask
 * fetches a permission value; only a value above 1 leads to fetchData, which is then also
 * registered as the swipe-refresh action. fetchData parses a JSON array into parallel field
 * arrays, sums them into the sumField totals and calls fillToday. The shared floating button,
 * wired in setUserVisibleHint, flips isDaily and switches between fillToday and fillLastSezon.
 * Both adapters read the shared arrays by position, so every array must be at least as long as
 * subeNames.
 */
package com.tr.melvono.eyotek.MemberPages;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the report state in plain fields that the async callbacks, both inner adapters and the
 * button listener all read and write, so every access happens on the UI thread.
 */
public class KayitRaporuFragment extends Fragment {

    RecyclerView rv;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    TextView headerText, field1, field01, field2, field02, field3, field03, field4, field04, field05, field5;
    ProgressBar progressBar;
    /**
     * Starts as an empty array, not null, so getItemCount returns 0 for an adapter that is
     * installed before any data arrives, such as on the permission-denied path, and
     * onBindViewHolder never touches the still-null numeric arrays.
     */
    String[] subeNames = new String[0];

    /**
     * Parallel arrays indexed by row position, replaced wholesale on each successful fetch; index
     * i in every array describes the same entry as subeNames[i].
     */
    int[] todayKayits, totalKayits, lastYearsTotals, netKayits;
    /**
     * Column totals: sumField1 from totalKayits, sumField2 from todayKayits, sumField5 from
     * netKayits and sumField11 from lastYearsTotals; the doubles sumField3, sumField4 and
     * sumField12 come from tillTodayCiros, todayCiros and forYearCiros.
     */
    int sumField1, sumField2, sumField5, sumField11;
    double sumField3, sumField4, sumField12;
    double[] todayCiros, tillTodayCiros, forYearCiros;
    /**
     * Chooses which labels a new KayitRaporHolder uses and which fill method the button calls
     * next; fetchData resets it to true after every load.
     */
    boolean isDaily;

    CustomKayitRaporRViewAdapter customKayitRaporRViewAdapter;
    CustomKayitRaporLastSezonRVAdapter customKayitRaporLastSezonRVAdapter;

    /**
     * Storing the parameters in the arguments Bundle instead of fields lets them survive when the
     * framework recreates the fragment through the empty constructor; onCreate reads them back.
     */
    public static KayitRaporuFragment newInstance(String param1, String param2) {
        KayitRaporuFragment fragment = new KayitRaporuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public KayitRaporuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor directly, which
        // leaves mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.kayit_raporu_recycler_view, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        rv = (RecyclerView) v.findViewById(R.id.rv);
        headerText = (TextView) v.findViewById(R.id.headerText);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        field1 = (TextView) v.findViewById(R.id.field1);
        field2 = (TextView) v.findViewById(R.id.field2);
        field3 = (TextView) v.findViewById(R.id.field3);
        field4 = (TextView) v.findViewById(R.id.field4);
        field5 = (TextView) v.findViewById(R.id.field5);
        field01 = (TextView) v.findViewById(R.id.field01);
        field02 = (TextView) v.findViewById(R.id.field02);
        field03 = (TextView) v.findViewById(R.id.field03);
        field04 = (TextView) v.findViewById(R.id.field04);
        field05 = (TextView) v.findViewById(R.id.field05);

        // defineYetki only starts the request; the permission answer and any list setup arrive
        // later in onPostExecute, after this method has already returned the view.
        try {
            // When CollapsingToolbarDemo.staffUser is null, defineYetki does nothing, so the list
            // gets no adapter and the header keeps its layout text.
            defineYetki();
        } catch (ExecutionException e) {
            e.printStackTrace();
            /* If permission could not be checked, show an empty list with a permission denied header */
            rv.setLayoutManager(new LinearLayoutManager(getContext()));
            customKayitRaporRViewAdapter = new CustomKayitRaporRViewAdapter(getContext());
            headerText.setText(getString(R.string.permission_denied));
            rv.setAdapter(customKayitRaporRViewAdapter);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return v;
    }

    /* Adapter listing the daily figures of each branch */

    public class CustomKayitRaporRViewAdapter extends ViewHolderAnimator<CustomKayitRaporRViewAdapter.KayitRaporHolder> {

        /**
         * The context is handed to ViewHolderAnimator; onCreateViewHolder inflates rows with the
         * context field inherited from it.
         */
        public CustomKayitRaporRViewAdapter(Context context) {
            super(context);
        }

        /**
         * The holder reads isDaily only once, at creation, so its labels stay fixed; each mode
         * switch installs a fresh adapter, which forces new holders with the current labels.
         */
        class KayitRaporHolder extends RecyclerView.ViewHolder {
            TextView totalKText, dailyKText, totalCText,
                    dailyCText, subeName, totalKLabel, dailyKLabel, totalCLabel, dailyCLabel,
                    netKLabel, netKText;


            public KayitRaporHolder(View itemView) {
                super(itemView);

                totalKText = (TextView) itemView.findViewById(R.id.totalKText);
                dailyKText = (TextView) itemView.findViewById(R.id.dailyKText);
                totalCText = (TextView) itemView.findViewById(R.id.totalCText);
                dailyCText = (TextView) itemView.findViewById(R.id.dailyCText);
                subeName = (TextView) itemView.findViewById(R.id.subeName);
                totalKLabel = (TextView) itemView.findViewById(R.id.totalKLabel);
                dailyKLabel = (TextView) itemView.findViewById(R.id.dailyKLabel);
                totalCLabel = (TextView) itemView.findViewById(R.id.totalCLabel);
                dailyCLabel = (TextView) itemView.findViewById(R.id.dailyCLabel);
                netKLabel = (TextView) itemView.findViewById(R.id.netKLabel);
                netKText = (TextView) itemView.findViewById(R.id.netKText);

                // Last-season mode hides the total ciro column and relabels the remaining ones, so
                // four values show instead of five.
                if (!isDaily) {
                    totalKLabel.setText(getString(R.string.last_year_kayit));
                    dailyKLabel.setText(getString(R.string.this_year_kayit));
                    totalCLabel.setVisibility(View.GONE);
                    totalCText.setVisibility(View.GONE);
                    netKLabel.setText(getString(R.string.last_year_ciro));
                    dailyCLabel.setText(getString(R.string.this_year_ciro));
                } else {
                    totalCLabel.setVisibility(View.VISIBLE);
                    totalCText.setVisibility(View.VISIBLE);
                    netKLabel.setText(getString(R.string.net_kayit));
                }
            }
        }

        /* Fills a row with the branch's daily figures and animates it */

        @Override
        public void onBindViewHolder(final KayitRaporHolder holder, final int position) {
            // The same position indexes every parallel array; a shorter array than subeNames would
            // make this throw ArrayIndexOutOfBoundsException.
            holder.totalKText.setText("" + totalKayits[position]);
            holder.dailyKText.setText("" + todayKayits[position]);
            // The ".00" pattern always prints two fraction digits but no minimum integer digit, so
            // 0.5 shows as ".50" and 1234.5 as "1234.50".
            holder.totalCText.setText(new DecimalFormat(".00").format(tillTodayCiros[position]));
            holder.netKText.setText("" + netKayits[position]);
            holder.dailyCText.setText(new DecimalFormat(".00").format(todayCiros[position]));
            holder.subeName.setText(subeNames[position]);
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Row count follows subeNames alone; the numeric arrays are assumed to match its
            // length.
            return subeNames.length;
        }

        @Override
        public KayitRaporHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new KayitRaporHolder(LayoutInflater.from(context).inflate(R.layout.kayit_raporu_placeholder, parent, false));
        }
    }

    /**
     * Builds the permission query from the logged-in user's server, number, key and the staff
     * yetkiSk value, then fetches it off the UI thread.
     */
    public void defineYetki() throws ExecutionException, InterruptedException {
        if (CollapsingToolbarDemo.staffUser != null) {
            StringBuilder uriDecodeYetki = new StringBuilder();
            uriDecodeYetki.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Staff/DecodeYetkiForKayit?")
                    .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).append("&")
                    .append("userKey=").append(CollapsingToolbarDemo.user.getPassword()).append("&")
                    .append("yetki=").append(CollapsingToolbarDemo.staffUser.getYetkiSk());
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... uri) {
                    // doInBackground runs on a worker thread, so only the network call happens
                    // here; all view changes wait for onPostExecute on the UI thread.
                    String yetkiDecryptedString = ConstantValues.fetchDataFromUri(uri[0]);
                    return yetkiDecryptedString;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The fragment may have been detached while the request was running; getString
                    // and the view calls below need an attached fragment, so the callback stops
                    // early.
                    if (!isAdded()) return;
                    Log.d("StaffYetki ", s);
                    progressBar.setVisibility(View.GONE);
                    // The reply must be an integer string: "2" or higher loads the report, while
                    // "1" or "0" falls through to the empty list; a non-numeric reply makes
                    // parseInt throw NumberFormatException.
                    if (Integer.parseInt(s) > 1) {
                        fetchData();
                        // The refresh listener is only registered after permission is granted, and
                        // each refresh calls fetchData directly without checking the permission
                        // again.
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                fetchData();
                            }
                        });
                    } else {
                        /* Without permission, show an empty list with a no data header */
                        rv.setLayoutManager(new LinearLayoutManager(getContext()));
                        // An adapter over the current empty subeNames shows no rows, leaving only
                        // the no-data header visible.
                        customKayitRaporRViewAdapter = new CustomKayitRaporRViewAdapter(getContext());
                        headerText.setText(getString(R.string.no_any_data));
                        rv.setAdapter(customKayitRaporRViewAdapter);
                    }
                }
            };
            task.execute(uriDecodeYetki.toString());
        }
    }

    /**
     * Requests the report for the user's sube and sezon and, on the UI thread, replaces all arrays
     * and totals and redraws in daily mode.
     */
    public void fetchData() {

        StringBuilder uriKayitRapor = new StringBuilder();
        uriKayitRapor.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Staff/GetKayitRaporService?")
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).append("&")
                .append("userKey=").append(CollapsingToolbarDemo.user.getPassword()).append("&")
                .append("sube=").append(CollapsingToolbarDemo.user.getSube()).append("&")
                .append("sezon=").append(CollapsingToolbarDemo.user.getSezon()).append("&")
                .append("yetkiSk=").append(CollapsingToolbarDemo.staffUser.getYetkiSk());

        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                String fetchedData = ConstantValues.fetchDataFromUri(uri[0]);
                return fetchedData;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Same guard as in defineYetki: after detaching, getContext and getString can no
                // longer be used, so the result is dropped.
                if (!isAdded()) return;
                try {
                    String checkforError = ConstantValues.checkForError(s, getContext());
                    // Any checked result shorter than four characters is treated as an empty list;
                    // for example "{}" becomes "[]", giving zero rows instead of a JSONException.
                    String forNullData = checkforError.length() < 4 ? "[]" : checkforError;
                    JSONArray mainArray = new JSONArray(forNullData);
                    /* Parse the data, we wil use here custom JsonParser class named JsonParserLocal*/
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(mainArray);
                    // Each key is read into its own array in the same row order, which is what
                    // keeps index i aligned across subeNames and the numeric arrays.
                    subeNames = jsonParserLocal.jsonParserJsonarrayToArray("SubeAd");
                    totalKayits = jsonParserLocal.jsonParserToIntArray("ToplamKayit");
                    todayKayits = jsonParserLocal.jsonParserToIntArray("KayitBugun");
                    tillTodayCiros = jsonParserLocal.jsonParserToDoubleArray("CiroBuguneKadar");
                    todayCiros = jsonParserLocal.jsonParserToDoubleArray("CiroBugun");
                    lastYearsTotals = jsonParserLocal.jsonParserToIntArray("ToplamKayitGecenYil");
                    forYearCiros = jsonParserLocal.jsonParserToDoubleArray("CiroGecenYilBuguneKadar");
                    netKayits = jsonParserLocal.jsonParserToIntArray("NetKayit");
                    /* Here we loop our arrays in order to make calculation for sum values */
                    sumField1 = 0;
                    // All totals are reset before the loop so that a refresh replaces the previous
                    // sums instead of adding to them.
                    sumField2 = 0;
                    sumField3 = 0.0;
                    sumField4 = 0.0;
                    sumField5 = 0;
                    sumField11 = 0;
                    sumField12 = 0.0;
                    // Sums column by column; for example two rows with totalKayits [3, 5] give
                    // sumField1 = 8.
                    for (int i = 0; i < subeNames.length; i++) {
                        sumField1 = sumField1 + totalKayits[i];
                        sumField2 = sumField2 + todayKayits[i];
                        sumField3 = sumField3 + tillTodayCiros[i];
                        sumField4 = sumField4 + todayCiros[i];
                        sumField11 = sumField11 + lastYearsTotals[i];
                        sumField12 = sumField12 + forYearCiros[i];
                        sumField5 = sumField5 + netKayits[i];
                    }

                    Log.d("KayitR TotalK", Arrays.toString(totalKayits));
                    Log.d("KayitR TodayK", Arrays.toString(todayKayits));
                    Log.d("KayitR TTodayC", Arrays.toString(tillTodayCiros));
                    Log.d("KayitR TodayC", Arrays.toString(todayCiros));
                    Log.d("KayitR LYT", Arrays.toString(lastYearsTotals));
                    Log.d("KayitR FYC", Arrays.toString(forYearCiros));

                    /* WHen our array length is zero */
                    if (subeNames.length == 0) {
                        // An empty result still reaches fillToday, which installs an adapter with
                        // zero rows.
                        headerText.setText(getString(R.string.no_any_data));
                    } else headerText.setText(getString(R.string.daily));
                    progressBar.setVisibility(View.GONE);
                    /* We will change between two data, daily and last sezon data */
                    isDaily = true;
                    // The view always returns to daily mode after a load, whatever mode was
                    // showing before the refresh.
                    fillToday();
                    // Stops the swipe indicator only after a successful parse and redraw.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        task.execute(uriKayitRapor.toString());
    }

    /**
     * Writes the daily totals and labels into the summary strip and installs a new daily adapter;
     * the layout manager is set before the adapter so the list can lay out as soon as the adapter
     * arrives.
     */
    public void fillToday() {
        field1.setText("" + sumField1);
        field2.setText("" + sumField2);
        field3.setText(new DecimalFormat(".00").format(sumField3));
        field4.setText(new DecimalFormat(".00").format(sumField4));
        field5.setText("" + sumField5);

        field01.setText(getString(R.string.total_kayit));
        field02.setText(getString(R.string.daily_kayit));
        field03.setText(getString(R.string.total_ciro));
        field04.setText(getString(R.string.daily_ciro));
        field05.setText(getString(R.string.net_kayit));
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        customKayitRaporRViewAdapter = new CustomKayitRaporRViewAdapter(getContext());
        headerText.setText(getString(R.string.daily));
        rv.setAdapter(customKayitRaporRViewAdapter);
    }

    /**
     * Shows last-season figures: field1 gets the last-year total, field2 the current total
     * registrations, field4 the raw sumField3 and field5 the formatted sumField12, while field3
     * and its label are blanked.
     */
    public void fillLastSezon() {
        field1.setText("" + sumField11);
        field2.setText("" + sumField1);
        field3.setText("");
        field5.setText(new DecimalFormat(".00").format(sumField12));
        // String concatenation uses Double.toString rather than the ".00" pattern, so 1234.5 shows
        // as "1234.5".
        field4.setText("" + sumField3);

        field01.setText(getString(R.string.last_year_kayit));
        field02.setText(getString(R.string.this_year_kayit));
        field03.setText("");
        field04.setText(getString(R.string.this_year_ciro));
        field05.setText(getString(R.string.last_year_ciro));

        // A new adapter instance makes the RecyclerView create new holders, which pick up the
        // last-season labels because isDaily is already false by the time rows are laid out.
        customKayitRaporLastSezonRVAdapter = new CustomKayitRaporLastSezonRVAdapter(getContext());
        headerText.setText(getString(R.string.last_sezon));
        rv.setAdapter(customKayitRaporLastSezonRVAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    /* Here we will define a method so in order to works correctly our floating buttons we should
     * declare our fab attributes in this listener
     * */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With a ViewPager this hint can arrive before the fragment is attached; isAdded guards
        // the getResources call below.
        if (isVisibleToUser && isAdded()) {
            // fabNewMessage is a static button shared between pages, so each page that becomes
            // visible sets its own icon and click listener, and this one takes it over only while
            // it is shown.
            CollapsingToolbarDemo.fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.change_icon));
            CollapsingToolbarDemo.fabNewMessage.setVisibility(View.VISIBLE);
            CollapsingToolbarDemo.fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header is set here and again inside the fill method; isDaily is flipped
                    // after the fill, so it always names the mode now on screen.
                    if (isDaily) {
                        headerText.setText(getString(R.string.last_sezon));
                        fillLastSezon();
                        isDaily = false;
                    } else {
                        headerText.setText(getString(R.string.daily));
                        fillToday();
                        isDaily = true;
                    }
                }
            });
        } else {
            // Hiding the shared button when this page is not visible keeps its toggle listener
            // from acting while another page is showing.
            CollapsingToolbarDemo.fabNewMessage.setVisibility(View.GONE);
        }
    }


    /**
     * Reuses the parent's holder and row layout and overrides only binding, so rows in this mode
     * get no setAnimation call.
     */
    public class CustomKayitRaporLastSezonRVAdapter extends CustomKayitRaporRViewAdapter {

        public CustomKayitRaporLastSezonRVAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(final CustomKayitRaporRViewAdapter.KayitRaporHolder holder, final int position) {
            // Maps last-year totals to the first column and current totals to the second, matching
            // the relabelled holder; forYearCiros feeds both the hidden totalCText and the
            // formatted netKText.
            holder.totalKText.setText("" + lastYearsTotals[position]);
            holder.dailyKText.setText("" + totalKayits[position]);
            holder.totalCText.setText("" + forYearCiros[position]);
            holder.dailyCText.setText("" + tillTodayCiros[position]);
            holder.netKText.setText(new DecimalFormat(".00").format(forYearCiros[position]));
            holder.subeName.setText(subeNames[position]);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
