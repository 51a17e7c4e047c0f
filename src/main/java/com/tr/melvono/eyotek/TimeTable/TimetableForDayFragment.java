/*
 * Shows one weekday's timetable inside TimeTableMain's pager. onCreateView finds the views and
 * starts fetchData, whose background step parses the static TimeTableMain.response, takes the
 * column keyed by this day and a matching time column, and turns every non-empty entry into a map
 * with time, teacher and course. onPostExecute then attaches the adapter and shows a "none"
 * message when no entry had content. The fragment relies on TimeTableMain having stored response
 * before its view is created.
 */
package com.tr.melvono.eyotek.TimeTable;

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

import com.tr.melvono.eyotek.Adapters.CustomTimeTableRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

public class TimetableForDayFragment extends Fragment {

    private static final String ARG_PARAM1 = "day";
    private static final String ARG_PARAM2 = "position";
    public static String response;
    private int position;
    private String[] courseTeacher;
    private String[] time;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    CustomTimeTableRViewAdapter customTimeTableRViewAdapter;

    /**
     * Starts true and only ever flips to false, once any entry for the day has content.
     */
    private boolean noCourse=true;

    public static TimetableForDayFragment newInstance(int position) {
        TimetableForDayFragment fragment = new TimetableForDayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Tab index 0 to 6, used both to pick the weekDays key and to choose the time column.
            position = getArguments().getInt(ARG_PARAM2);
        }
    }


    public void fetchData() throws ExecutionException, InterruptedException {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JSONArray jsonArray = new JSONArray(TimeTableMain.response);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    // Picks the column for this day, e.g. position 2 reads "wed".
                    courseTeacher = jsonParserLocal.jsonParserJsonarrayToArray(TimeTableMain.weekDays[position]);

                    String timeStr = "";
                    // Positions 0 to 4 (Monday to Friday) read one time column; 5 and 6 read the
                    // other.
                    if (position < 5) timeStr = "Saat Hi";
                    else timeStr = "Saat Hs";

                    time = jsonParserLocal.jsonParserJsonarrayToArray(timeStr);
                    Log.d("timeStr ", timeStr);
                    Log.d("time: ", time.toString());
                    List<HashMap<String, String>> aList = new ArrayList<>();

                    Log.d("Timetable Teacher ", "" + courseTeacher.length);
                    Log.d("Timetable Teachers ", Arrays.toString(courseTeacher));
                    for (int i = 0; i < courseTeacher.length; i++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        // Uses the same index as courseTeacher, so the time array must be at least
                        // as long.
                        hm.put("time", time[i]);
                        Log.d("Timetable TeacherI ", i + "  " + courseTeacher[i]);
                        // Empty slots are skipped along with their time, so the list can be
                        // shorter than the day's column.
                        if (courseTeacher[i].length() != 0) {
                            noCourse = false;
                            // TimeTableMain.flag and user are static, which lets this choice match
                            // the request branch that fetched the data.
                            if (TimeTableMain.flag != 1 && TimeTableMain.user.getUserType().equalsIgnoreCase("p")) {
                                // staff entries carry an extra leading part before the first ">"
                                courseTeacher[i] = courseTeacher[i].substring(courseTeacher[i].indexOf(">") + 1);
                            }

                            // The teacher is the text before the first "<" and the course the text
                            // after the first ">", e.g. "T<y>C" gives teacher "T" and course "C".
                            hm.put("teacher", courseTeacher[i].substring(0, courseTeacher[i].indexOf("<")));
                            hm.put("course", courseTeacher[i].substring(courseTeacher[i].indexOf(">") + 1));
                            aList.add(hm);
                        }
                    }
                    // Built off the main thread and only attached in onPostExecute.
                    customTimeTableRViewAdapter = new CustomTimeTableRViewAdapter(aList, getContext());
                } catch (JSONException jex) {
                    // An empty array keeps the length log in onPostExecute working, and the empty
                    // adapter lets the "none" message show.
                    courseTeacher = new String[0];
                    customTimeTableRViewAdapter = new CustomTimeTableRViewAdapter(new ArrayList<HashMap<String, String>>(), getContext());
                    jex.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                Log.d("TimeTableLength ", "" + courseTeacher.length);

                // type picks which "none" message to show, matching the title TimeTableMain chose.
                if (noCourse) {
                    headerText.setVisibility(View.VISIBLE);
                    String text = TimeTableMain.type.equalsIgnoreCase("nobet") ? getString(R.string.no_nobet) : getString(R.string.no_course);
                    headerText.setText(text);
                } else {
                    headerText.setVisibility(View.GONE);
                }
                // Attaching the adapter here keeps RecyclerView access on the UI thread.
                rv.setAdapter(customTimeTableRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));

                Log.d("rvCount ", "" + customTimeTableRViewAdapter.getItemCount());
                progressBar.setVisibility(View.GONE);
            }

        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);

        try {
            // Started here rather than in onCreate because the AsyncTask touches the views found
            // just above.
            fetchData();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ix) {
            ix.printStackTrace();
        }
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
