/*
 * Shows one tab of the attendance pager: a list of branch, date and status rows for the menu code
 * the tab was created with. newInstance stores that code in the arguments, onCreate reads it back
 * into position, and onCreateView inflates the list and calls fetchData, so a request runs each
 * time the view is created. fetchData builds the AttendanceService URL from AttendanceMain's
 * static flag and credentials and downloads off the UI thread. On return it turns three parallel
 * JSON fields into maps for CustomAttendanceRViewAdapter. The static response field is shared by
 * all tab instances.
 */
package com.tr.melvono.eyotek.Attendance;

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

import com.tr.melvono.eyotek.Adapters.CustomAttendanceRViewAdapter;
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

/**
 * A simple {@link Fragment} subclass showing one attendance tab.
 * Use the {@link TodayAttendTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TodayAttendTabFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "position";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every tab writes to the same field; when several tabs load at once, the value
     * left here belongs to whichever request finished last.
     */
    public static String response;
    CustomAttendanceRViewAdapter customAttendanceRViewAdapter;
    private RecyclerView rv;
    /**
     * Uses the default locale and gives a month abbreviation, a hyphen and a two-digit day, for
     * example Jan-07 in an English locale.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd");

    private String attendanceJsonString = null;
    private String[] branchArray = null;
    private String[] drmStatus = null;
    /**
     * Parallel to branchArray and drmStatus; the loop in onPostExecute reads all three with the
     * same index.
     */
    private Date[] dates = null;

    /**
     * Menu code from the arguments, 1 to 5 for the pager's tabs; stays 0 when no arguments are
     * set.
     */
    private int position;
    private ProgressBar progressBar;
    private TextView headerText;


    private OnFragmentInteractionListener mListener;

    public TodayAttendTabFragment() {
        // Required empty public constructor
    }


    /**
     * @param position Order of the fragment.
     * @return A new instance of fragment TodayAttendTabFragment.
     */
    public static TodayAttendTabFragment newInstance(int position) {
        // The position goes into the arguments Bundle rather than a plain field, so it survives
        // the system recreating the fragment.
        TodayAttendTabFragment fragment = new TodayAttendTabFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        // These views are assigned before fetchData because execute calls onPreExecute at once on
        // this thread, and that touches progressBar.
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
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
        // Both branches build the same URL except for where the credentials come from: student
        // when flag is 1, user otherwise; userType and menuKod are added to what the chart request
        // sends.
        if (AttendanceMain.flag == 1)
            uri.append("http://")
                    .append(AttendanceMain.student.getServer())
                    .append("/api/Parent/AttendanceService?")
                    .append("userNo=")
                    .append(AttendanceMain.student.getUserNo())
                    .append("&userKey=")
                    .append(AttendanceMain.student.getPassword())
                    .append("&sezon=")
                    .append(AttendanceMain.student.getSezon())
                    .append("&userType=")
                    .append(AttendanceMain.student.getUserType())
                    .append("&menuKod=")
                    .append(position);

        else
            uri.append("http://")
                    .append(AttendanceMain.user.getServer())
                    .append("/api/Parent/AttendanceService?")
                    .append("userNo=")
                    .append(AttendanceMain.user.getUserNo())
                    .append("&userKey=")
                    .append(AttendanceMain.user.getPassword())
                    .append("&sezon=")
                    .append(AttendanceMain.user.getSezon())
                    .append("&userType=")
                    .append(AttendanceMain.user.getUserType())
                    .append("&menuKod=")
                    .append(position);

        // Masks the userKey value before logging, in the same way as AttendanceMain.
        Log.d("AttendanceJsonUri", uri.toString().replaceAll("userKey=[^&]*", "userKey=***"));

        new AsyncTask<String, Void, String>() {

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
                // The result can arrive after the fragment has been detached, for example when the
                // pager drops the page; returning here avoids calling getContext and getString on
                // a detached fragment.
                if (!isAdded()) return;
                response = ConstantValues.checkForError(s, getContext());

                try {
                    // The text from checkForError must be a JSON array; anything else jumps to the
                    // catch and leaves the list and progress bar as they were.
                    JSONArray attendanceJsonArray = new JSONArray(response);
                    attendanceJsonString = attendanceJsonArray.toString();
                    Log.d("attendanceJson", attendanceJsonString);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(attendanceJsonArray);

                    branchArray = jsonParserLocal.jsonParserJsonarrayToArray("Brans");
                    dates = jsonParserLocal.jsonParserJsonarrayToDateArray("tarih");
                    drmStatus = jsonParserLocal.jsonParserJsonarrayToArray("tur");

                    List<HashMap<String, String>> aList = new ArrayList<>();

                    // The row count follows branchArray, and dates and drmStatus are read at the
                    // same index, so all three JSON fields are expected in equal number.
                    for (int i = 0; i < branchArray.length; i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("branch", branchArray[i]);
                        // Each date is formatted here with formatter, so the row holds text such
                        // as Jan-07 rather than a Date.
                        hm.put("date", formatter.format(dates[i]));
                        hm.put("drm", drmStatus[i]);
                        aList.add(hm);
                    }

                    // Each map in aList carries the keys branch, date and drm.
                    customAttendanceRViewAdapter = new CustomAttendanceRViewAdapter(aList, getContext());

                    // With no rows the header shows the no-data message; otherwise it is hidden,
                    // and in both cases the adapter is attached.
                    if (customAttendanceRViewAdapter.getItemCount() == 0) {
                        headerText.setText(getString(R.string.no_any_data));
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    rv.setAdapter(customAttendanceRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }


    /**
     * Interface for passing interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
