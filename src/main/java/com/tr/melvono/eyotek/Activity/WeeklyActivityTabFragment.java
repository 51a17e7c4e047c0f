/*
 * Shows one page of activity entries, each a date and a note, in a RecyclerView. newInstance puts
 * the page number into the arguments, and onCreate copies it into position. onCreateView then
 * starts fetchData at once. fetchData builds the request URL from ActivityMain.student or
 * ActivityMain.user, depending on ActivityMain.flag, and runs the request on an AsyncTask. On the
 * UI thread the JSON array is split into parallel date and note arrays. These are paired into maps
 * under the keys "date" and "note" and given to CustomActivityRViewAdapter.
 */
package com.tr.melvono.eyotek.Activity;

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

import com.tr.melvono.eyotek.Adapters.CustomActivityRViewAdapter;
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

public class WeeklyActivityTabFragment extends Fragment {
    private static final String ARG_PARAM = "position";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Used only inside onPostExecute, on the UI thread, so the non-thread-safe SimpleDateFormat is
     * never shared across threads.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Static, so all tab instances share it, and it holds whichever page's response was processed
     * last.
     */
    public static String response;
    CustomActivityRViewAdapter customActivityRViewAdapter;
    private RecyclerView rv;

    private String homeworkJsonString = null;
    /**
     * Sent to the server as menuKod; ActivityMain passes 1, 2 or 3.
     */
    private int position;
    private String[] drmStatus = null;
    private Date[] dates = null;
    private ProgressBar progressBar;
    private TextView headerText;

    private OnFragmentInteractionListener mListener;

    public static WeeklyActivityTabFragment newInstance(int pos) {
        WeeklyActivityTabFragment fragment = new WeeklyActivityTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, pos);
        fragment.setArguments(args);
        return fragment;
    }

    public WeeklyActivityTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The default of 1 applies only when the key is missing; with no arguments at all,
            // position stays 0.
            position = getArguments().getInt(ARG_PARAM, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        headerText = (TextView) view.findViewById(R.id.headerText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rv = (RecyclerView) view.findViewById(R.id.rv);

        // The shown fetchData body does not wait on the task, so these exceptions are only logged
        // and the view is returned either way.
        try {
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return view;
    }

    public void fetchData() throws ExecutionException, InterruptedException {
        StringBuffer uri = new StringBuffer();
        // A flag of 1 selects the student's server and credentials, and any other value selects
        // the user's. For example, the second tab ends the query with menuKod=2.
        if (ActivityMain.flag == 1) {
            uri.append("http://").append(ActivityMain.student.getServer()).append("/api/Parent/ActivityService?")
                    .append("userNo=").append(ActivityMain.student.getUserNo())
                    .append("&userKey=").append(ActivityMain.student.getPassword())
                    .append("&sezon=").append(ActivityMain.student.getSezon())
                    .append("&userType=").append(ActivityMain.student.getUserType())
                    .append("&menuKod=").append(position);
        } else {
            uri.append("http://").append(ActivityMain.user.getServer()).append("/api/Parent/ActivityService?")
                    .append("userNo=").append(ActivityMain.user.getUserNo())
                    .append("&userKey=").append(ActivityMain.user.getPassword())
                    .append("&sezon=").append(ActivityMain.user.getSezon())
                    .append("&userType=").append(ActivityMain.user.getUserType())
                    .append("&menuKod=").append(position);
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                // The network call runs off the UI thread, and its raw string goes on to
                // onPostExecute.
                String result = ConstantValues.fetchDataFromUri(params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The request can finish after the fragment is detached; without this check,
                // getContext and getString below would fail.
                if (!isAdded()) return;
                // The checked text is parsed as a JSON array. If it is not one, JSONException is
                // caught, and the progress bar stays visible because hiding it happens inside the
                // try.
                response = ConstantValues.checkForError(result, getContext());
                try {
                    JSONArray activityJsonArray = new JSONArray(response);
                    homeworkJsonString = activityJsonArray.toString();
                    Log.d("WeeklyActivityJson", homeworkJsonString);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(activityJsonArray);
                    // dates and drmStatus are parallel arrays. The loop runs over dates.length, so
                    // drmStatus must be at least as long.
                    dates = jsonParserLocal.jsonParserJsonarrayToDateArray("g_tarih");
                    drmStatus = jsonParserLocal.jsonParserJsonarrayToArray("Nota");

                    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < dates.length; i++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        // The date is formatted as a zero-padded day.month.year.
                        hm.put("date", formatter.format(dates[i]));
                        hm.put("note", drmStatus[i]);
                        aList.add(hm);
                    }
                    // An empty array leaves the header showing the no-data message; otherwise the
                    // header is hidden and only the list remains.
                    if (aList.size() == 0) {
                        headerText.setText(getString(R.string.no_any_data));
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                    customActivityRViewAdapter = new CustomActivityRViewAdapter(aList, getContext());

                    // A new adapter and layout manager are set each time a request completes,
                    // replacing any earlier list.
                    rv.setAdapter(customActivityRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));

                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
