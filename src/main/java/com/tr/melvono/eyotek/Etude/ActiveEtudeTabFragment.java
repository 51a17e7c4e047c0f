/*
 * Fetches one category of etude records for the logged-in account and shows them in a list, with a
 * progress bar while loading. onCreateView binds the views and then starts fetchData. A background
 * task downloads JSON, which is split field by field into parallel arrays and then merged into one
 * map per row for CustomEtudeRViewAdapter. An empty result shows a "no data" header instead.
 */
package com.tr.melvono.eyotek.Etude;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.Adapters.CustomEtudeRViewAdapter;
import com.tr.melvono.eyotek.R;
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

public class ActiveEtudeTabFragment extends Fragment {
    /**
     * Bundle key for the tab's menu code, which is sent as menuKod.
     */
    private static final String ARG_PARAM1 = "position";
    private static final String ARG_PARAM2 = "param2";
    private ProgressBar progressBar;

    private int position;
    /**
     * Turns parsed dates into day.month.year text, e.g. 23.10.2015.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
    private String etudeJsonString = null;
    private String[] branchArray = null;
    private String[] subjectArray = null;
    private String[] name = null;
    private String[] surname = null;
    private String[] saat = null;
    private String[] drm = null;
    private String[] dersliks = null;

    private Date[] givenDates = null;
    private RecyclerView rv;
    private TextView headerText;

    public static String response = "";
    CustomEtudeRViewAdapter customEtudeRViewAdapter;

    /**
     * EtudeMain passes tab index plus one, so tabs 0 to 2 ask for menu codes 1 to 3.
     */
    public static ActiveEtudeTabFragment newInstance(int position) {
        ActiveEtudeTabFragment fragment = new ActiveEtudeTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
        }
        String[] yoklamaTemp = {"Matematik   23.10.2015", "Fizik 28.10.2015", "Ingilizce 13.11.2015", "ProgrammingJava 10.09.2015", "Chemistry 10.09.2015"};

    }

    /**
     * Builds the EtudeService query from EtudeMain's static account data: flag 1 picks student,
     * any other value picks user. Must run after onCreateView has found progressBar, rv and
     * headerText, because the task callbacks use them.
     */
    public void fetchData() throws ExecutionException, InterruptedException {
        StringBuffer uri = new StringBuffer();
        if (EtudeMain.flag == 1) {
            uri
                    .append("http://").append(EtudeMain.student.getServer()).append("/api/Parent/EtudeService?")
                    .append("userNo=").append(EtudeMain.student.getUserNo())
                    .append("&userKey=").append(EtudeMain.student.getPassword())
                    .append("&sezon=").append(EtudeMain.student.getSezon())
                    .append("&userType=").append(EtudeMain.student.getUserType())
                    .append("&menuKod=").append(position);
        } else {
            uri
                    .append("http://").append(EtudeMain.user.getServer()).append("/api/Parent/EtudeService?")
                    .append("userNo=").append(EtudeMain.user.getUserNo())
                    .append("&userKey=").append(EtudeMain.user.getPassword())
                    .append("&sezon=").append(EtudeMain.user.getSezon())
                    .append("&userType=").append(EtudeMain.user.getUserType())
                    .append("&menuKod=").append(position);
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the download starts.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has been detached while downloading, the result is dropped,
                // since getContext and getString need an attached fragment.
                if (!isAdded()) return;
                // The static response is shared by all tab instances, so it holds whichever tab
                // finished last.
                response = ConstantValues.checkForError(s, getContext());
                Log.d("EtudeJsonRes", response);
                JSONArray etudeJsonArray = null;
                JsonParserLocal jsonParserLocal;
                try {
                    // A body that is not a JSON array throws here. The catch then skips the list
                    // and header updates, and only hides the progress bar.
                    etudeJsonArray = new JSONArray(response);

                    etudeJsonString = etudeJsonArray.toString();
                    Log.d("EtudeJson", etudeJsonString);

                    jsonParserLocal = new JsonParserLocal(etudeJsonArray);
                    branchArray = jsonParserLocal.jsonParserJsonarrayToArray("Brans");

                    name = jsonParserLocal.jsonParserJsonarrayToArray("ADI");
                    surname = jsonParserLocal.jsonParserJsonarrayToArray("SOYADI");

                    subjectArray = jsonParserLocal.jsonParserJsonarrayToArray("KonuAd");
                    givenDates = jsonParserLocal.jsonParserJsonarrayToDateArray("Tarih");
                    saat = jsonParserLocal.jsonParserJsonarrayToArray("Saat_Text");
                    drm = jsonParserLocal.jsonParserJsonarrayToArray("yoklama");
                    dersliks = jsonParserLocal.jsonParserJsonarrayToArray("derslik");
                    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                    // The loop indexes every array by branchArray's length, so all fields must
                    // come back with one entry per record.
                    for (int i = 0; i < branchArray.length; i++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("branch", branchArray[i]);
                        // A subject that is the literal text "null", in any case, is shown as
                        // empty; anything else is trimmed.
                        hm.put("subject", subjectArray[i].trim().equalsIgnoreCase("null") ? ("") : (subjectArray[i].trim()));
                        hm.put("saat", saat[i]);
                        // Joins first and last name with one space.
                        hm.put("teacher", name[i] + " " + surname[i]);
                        hm.put("date", formatter.format(givenDates[i]));
                        hm.put("drm", drm[i]);
                        hm.put("derslik", dersliks[i]);
                        aList.add(hm);
                    }
                    // With no rows the header shows the no-data message. Otherwise it is hidden.
                    if (aList.size() == 0)
                        headerText.setText(getString(R.string.no_any_data));
                    else
                        headerText.setVisibility(View.GONE);
                     // Each fetch replaces the adapter. The field keeps it so that a recreated
                     // view can reattach it.
                     customEtudeRViewAdapter = new CustomEtudeRViewAdapter(aList, getContext());
                    rv.setAdapter(customEtudeRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on both the success and JSON-failure paths.
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // On the first creation the adapter is still null. If the view is recreated, it holds the
        // previous fetch's adapter until the new fetch ends.
        rv.setAdapter(customEtudeRViewAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        try {
            // A new fetch starts every time the view is created.
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return view; //View dönmesi şart
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
