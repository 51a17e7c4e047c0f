/*
 * Fetches today's classes for the current user from the staff attendance web service and lists
 * them in a RecyclerView. onCreateView binds the views and calls fetchData. Its AsyncTask shows
 * the progress bar and downloads the response off the main thread. It then parses the response
 * into parallel arrays and one string map per class, which feed a new
 * CustomTeacherAttendanceRViewAdapter. The server, user number, key and season are read from the
 * static CollapsingToolbarDemo.user, so it must already hold a user when the view is created.
 */
package com.tr.melvono.eyotek.Attendance;

import android.net.Uri;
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

import com.tr.melvono.eyotek.Adapters.CustomTeacherAttendanceRViewAdapter;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the classes of the current weekday for taking attendance.
 * Use the {@link AttendanceClassFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AttendanceClassFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView rv;
    private CustomTeacherAttendanceRViewAdapter customTeacherAttendanceRViewAdapter;
    private ProgressBar progressBar;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private TextView headerText;
    /**
     * These parallel arrays are filled together in onPostExecute from one response, and index i in
     * each describes the same class.
     */
    private int[] ids,hours,snfs;
    private String[] courses,snfTexts,snfTnms;
    private boolean []isFinished;

    public AttendanceClassFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AttendanceClassFragment.
     */
    public static AttendanceClassFragment newInstance(String param1, String param2) {
        AttendanceClassFragment fragment = new AttendanceClassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        fetchData();
        return view;
    }

    /**
     * Refreshes the rows whenever the fragment becomes visible. The null check is needed because
     * the adapter only exists once a fetch has finished, and this hint can arrive before that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && customTeacherAttendanceRViewAdapter!=null){
            customTeacherAttendanceRViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This runs on every onCreateView, so each rebuilt view sends a new request and replaces the
     * adapter, layout manager and header state.
     */
    public void fetchData() {

        Calendar cal = Calendar.getInstance();
        StringBuilder uri=new StringBuilder();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the service receives 0 to 6. On a
        // Monday, for example, 2 - 1 sends weekday=1.
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Staff/AttendanceGetClassService?")
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo())
                .append("&userKey=").append(CollapsingToolbarDemo.user.getPassword())
                .append("&weekday=").append(cal.get(Calendar.DAY_OF_WEEK) - 1)
                .append("&sezon=").append(CollapsingToolbarDemo.user.getSezon());

        // The URL passed to execute arrives as uri[0] in doInBackground, the only step that runs
        // off the main thread. onPreExecute and onPostExecute run on the main thread and may touch
        // the views.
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
                // The task can finish after the fragment is detached, when getContext would be
                // null and getString would fail, so the result is dropped then.
                if (!isAdded()) return;

                // A null result becomes an empty string, so logging and checkForError always get
                // text. An empty string then fails JSON parsing, which leaves the list empty.
                if (s == null)
                    s = "";
                Log.d("attendanceRes ", s);
                s = ConstantValues.checkForError(s, getContext());
                List<HashMap<String, String>> aList = new ArrayList<>();
                try {
                    // A JSONException stops parsing at that point. Rows already added stay in
                    // aList, and a response that is not an array gives an empty list.
                    JSONArray jsonArray = new JSONArray(s);
                    JsonParserLocal jsonParserLocal=new JsonParserLocal(jsonArray);
                    ids=jsonParserLocal.jsonParserToIntArray("kimlik");
                    hours=jsonParserLocal.jsonParserToIntArray("saat");
                    snfs=jsonParserLocal.jsonParserToIntArray("sinif");
                    snfTexts=jsonParserLocal.jsonParserJsonarrayToArray("sinifText");
                    courses=jsonParserLocal.jsonParserJsonarrayToArray("brans");
                    isFinished=jsonParserLocal.jsonParserJsonarrayToBoolArray("isFinished");
                    snfTnms=jsonParserLocal.jsonParserJsonarrayToArray("snfTanim");
                    // ids decides the row count, so every other array needs at least ids.length
                    // entries. Numbers are stored as text, isFinished becomes "1" or "0", and
                    // snftxt joins the sinifText and snfTanim values with a space, so values A and
                    // B give "A B".
                    for (int i = 0; i < ids.length; i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("hour", hours[i]+"");
                        hm.put("snf", snfs[i]+"");
                        hm.put("course", courses[i]);
                        hm.put("snftxt", snfTexts[i]+" "+snfTnms[i]);
                        hm.put("id", ids[i] + "");
                        hm.put("isfin", isFinished[i] ? "1" : "0");
                        aList.add(hm);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                customTeacherAttendanceRViewAdapter = new CustomTeacherAttendanceRViewAdapter(aList, getContext());

                // An empty adapter puts the no_any_data string in the header. Otherwise the header
                // is hidden.
                if (customTeacherAttendanceRViewAdapter.getItemCount() == 0)
                    headerText.setText(getString(R.string.no_any_data));
                else headerText.setVisibility(View.GONE);

                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(customTeacherAttendanceRViewAdapter);
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }

    /**
     * Callback for interaction events in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
