/*
 * Shows the payment rows of either the student or the user account in a recycler list, and reveals
 * a button that opens a pie-chart screen. onCreate chooses the account from the inherited flag
 * and, unless userType is "o", starts two independent background fetches. fetchChart stores its
 * checked response in the static response field and then shows the chart button. fetchData parses
 * the payment rows into parallel arrays, turns each row into a string map, and binds the adapter.
 * The two tasks can finish in either order. The chart button appears only once its own response
 * has arrived.
 */
package com.tr.melvono.eyotek.Payment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.Adapters.CustomPaymentRViewAdapter;
import com.tr.melvono.eyotek.Homework.PieChartActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentActivity extends DrawerActivity {

    /**
     * Public and static, so the value outlives this activity. It is written only when the chart
     * task completes.
     */
    public static String response=null;

    private RecyclerView rv;
    private TextView headerText;
    private CustomPaymentRViewAdapter customPaymentRViewAdapter;
    private StringBuilder uri;

    private ProgressBar progressBar;

    private String paymentJsonString=null;

    private double[] debts=null;
    private double[] gotSum=null;
    private String[] descriptArray =null;
    private String[] groupEx =null;
    private Date[] termDates =null;
    private Date[] dates =null;
    public static JSONArray targetsJsonArray = null;

    /**
     * Produces day.month.year strings. It is used only inside onPostExecute, which runs on the
     * main thread.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        // checkFlag must run before anything below reads flag.
        checkFlag();

        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) activityContent.getLayoutParams();
        params2.setMargins(0,0,0,0);
        activityContent.setLayoutParams(params2);

        rv = (RecyclerView)findViewById(R.id.rv);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        headerText = (TextView)findViewById(R.id.headerText);

        toolbarTitle.setText(getString(R.string.odeme)+" ");

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.theme_color));
        String userType;
        // A flag of 1 selects the student account here and in both fetch methods. Any other value
        // selects the user account.
        if (flag == 1)userType = student.getUserType();
        else  userType = user.getUserType();
        // For userType "o" nothing is fetched: the list stays without an adapter and the header
        // text is never set.
        if (!userType.equalsIgnoreCase("o")) {
            // Neither method waits for its task. Each returns as soon as its AsyncTask has been
            // started, so the checked exceptions are never actually thrown here.
            try {
                fetchChart();
                fetchData();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void fetchData() throws ExecutionException, InterruptedException {
        // The uri field is rebuilt on every call, so a later call replaces the previous URL.
        uri = new StringBuilder();

        if (flag==1){
            uri.append("http://").append(student.getServer()).append("/api/Parent/PaymentService?")
                    .append("userNo=").append(student.getUserNo())
                    .append("&userKey=").append(student.getPassword());
        } else {
            uri.append("http://").append(user.getServer()).append("/api/Parent/PaymentService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword());
        }
        // The progress bar is shown only while this fetch is running. The chart fetch does not
        // touch it.
        new AsyncTask<String, Void, String>(){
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
                // checkForError's result is parsed directly. Text that is not a JSON array lands
                // in the catch below with no adapter built.
                String s1 = ConstantValues.checkForError(s,getApplicationContext());

                try {
                    JSONArray paymentJsonArray = new JSONArray(s1);
                    paymentJsonString = paymentJsonArray.toString();
                    Log.d("PaymentJson",paymentJsonString);
                    JsonParserLocal jsonParserLocal= new JsonParserLocal(paymentJsonArray);
                    // Each field name becomes its own array in row order, so index i in every
                    // array describes the same payment row.
                    debts= jsonParserLocal.jsonParserToDoubleArray("Alacak");
                    gotSum= jsonParserLocal.jsonParserToDoubleArray("Alinan");
                    descriptArray = jsonParserLocal.jsonParserJsonarrayToArray("Aciklama");
                    termDates =jsonParserLocal.jsonParserJsonarrayToDateArray("Vade");
                    dates =jsonParserLocal.jsonParserJsonarrayToDateArray("Tarih");
                    groupEx =jsonParserLocal.jsonParserJsonarrayToArray("MaliGrupExtra");
                    List<HashMap<String, String>> aList = new ArrayList<>();

                    // The loop bound is debts.length, so every other array must be at least that
                    // long.
                    for (int i=0; i<debts.length; i++){
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("debt",""+debts[i]);
                        // A literal "null" text from the server, with any spacing, is shown as an
                        // empty description.
                        hm.put("descript",descriptArray[i].trim().equalsIgnoreCase("null")?"":descriptArray[i].trim());
                        hm.put("gotsum",""+gotSum[i]);
                        // Date.getYear counts from 1900, so adding 1900 gives the calendar year.
                        // Only years from 1941 to 2099 are shown. For example, a date in 1900
                        // gives getYear 0, year 1900, and a blank cell. Null dates are also blank.
                        hm.put("term",(termDates[i]!=null&&termDates[i].getYear()+1900>1940&&termDates[i].getYear()+1900<2100)?formatter.format(termDates[i]):"");
                        hm.put("date",(dates[i]!=null&&dates[i].getYear()+1900>1940&&dates[i].getYear()+1900<2100)?formatter.format(dates[i]):"");
                        hm.put("maliextra",groupEx[i]);

                        aList.add(hm);
                    }

                    customPaymentRViewAdapter = new CustomPaymentRViewAdapter(aList,getBaseContext());
                }catch (JSONException e){
                    e.printStackTrace();
                }

                // An unparsable response leaves no adapter; show the empty state instead
                if (customPaymentRViewAdapter == null) {
                    customPaymentRViewAdapter = new CustomPaymentRViewAdapter(new ArrayList<HashMap<String, String>>(), getBaseContext());
                }

                // When there are no rows, the no-data text replaces the list header. Otherwise the
                // header is hidden.
                if (customPaymentRViewAdapter.getItemCount()== 0){
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                // The adapter and layout manager are attached only after parsing, so the list
                // stays empty until the response arrives.
                rv.setAdapter(customPaymentRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(PaymentActivity.this));
                Log.d("rvCount ", ""+ customPaymentRViewAdapter.getItemCount());
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }

    public void fetchChart() throws ExecutionException, InterruptedException {
        StringBuffer uri = new StringBuffer();
        if (flag == 1) {
            uri.append("http://").append(student.getServer()).append("/api/Parent/PaymentChart?")
                    .append("userNo=").append(student.getUserNo())
                    .append("&userKey=").append(student.getPassword());
        }
        else {
            uri.append("http://").append(user.getServer()).append("/api/Parent/PaymentChart?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword());
        }
        // This task does no setup before running. All of its visible effects happen after the
        // response arrives.
        new AsyncTask<String, Void, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The static response is stored before the button becomes visible, so a click
                // always finds it set.
                response = ConstantValues.checkForError(s,getApplicationContext());
                Log.d("PaymentChartRes ",response);

                // The existing layout params are set back unchanged. Only the visibility, tint,
                // icon and click handler are changed below.
                CoordinatorLayout.LayoutParams p2 = (CoordinatorLayout.LayoutParams) fabNewMessage.getLayoutParams();
                fabNewMessage.setLayoutParams(p2);
                fabNewMessage.setVisibility(View.VISIBLE);
                fabNewMessage.setBackgroundTintList(getResources().getColorStateList(R.color.fab_color_userlist));
                fabNewMessage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher2));
                fabNewMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent pieIntent = new Intent(PaymentActivity.this, PieChartActivity.class);
                        pieIntent.putExtra("activity",3);
                        startActivity(pieIntent);
                        overridePendingTransition(com.tr.melvono.eyotek.R.anim.slide_in_right,com.tr.melvono.eyotek.R.anim.slide_out_left);
                    }
                });
            }
        }.execute(uri.toString());
    }
}
