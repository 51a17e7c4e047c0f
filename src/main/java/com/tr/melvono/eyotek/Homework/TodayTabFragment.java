/*
 * Lists the homework for one tab of HomeworkMain. newInstance stores the page position in the
 * arguments, onCreate reads it back, and onCreateView inflates the list and starts a background
 * request whose menu code comes from that position. When the reply arrives, the fields of each
 * JSON object are pulled into parallel arrays, joined per index into maps and handed to a new
 * CustomHomeworkRViewAdapter. The account details come from HomeworkMain's static flag, student
 * and user fields.
 */
package com.tr.melvono.eyotek.Homework;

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

import com.tr.melvono.eyotek.Adapters.CustomHomeworkRViewAdapter;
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

public class TodayTabFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "position";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Formats a date as month abbreviation and day, so 10 September gives Sep-10 in an English
     * locale.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd");
    private int position;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ProgressBar progressBar;
    /**
     * Static, so every tab instance writes this same field, and it holds the reply of whichever
     * request finished last.
     */
    public static String response;
    private String[] fileNames;

    private String homeworkJsonString=null;
    private String[] branchArray=null;
    private String[] subjectArray=null;
    private String[] descriptArray=null;
    private String[] drmStatus=null;
    private Date[] givenDates=null;
    private Date[] controlDates=null;
    private TextView headerText;
    private RecyclerView rv;

    /**
     * HomeworkMain's pager calls this with values 1 to 4. The value goes into the arguments so it
     * survives when the system recreates the fragment.
     */
    public static TodayTabFragment newInstance(int pos) {
        TodayTabFragment fragment = new TodayTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, pos);
        fragment.setArguments(args);
        return fragment;

    }

    public TodayTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, position stays 0 and is sent unchanged as menu code 0.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
        }
        String[] filenamess = {"ProgrammingJava 10.09.2015","Chemistry 10.09.2015"};

    }

    CustomHomeworkRViewAdapter customHomeworkRViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.recycler_view, container, false);
        //initialize recyclerview
        rv = (RecyclerView) view.findViewById(R.id.rv);
        // On the first view this adapter is still null. When the view is rebuilt for the same
        // fragment, it is the adapter from the previous reply, shown until the new reply lands.
        rv.setAdapter(customHomeworkRViewAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rv.setLayoutManager(llm);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);

        //get data from server
        try {
            // A new request starts every time the view is created, so a page that is rebuilt
            // fetches its list again.
            fetchData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch ( InterruptedException e) {
            e.printStackTrace();
        }

        return view;
    }
    public void fetchData() throws ExecutionException, InterruptedException {
        int pageCode;
        // Positions 1 to 3 are sent unchanged as menuKod, while position 4 is sent as 6, so the
        // fourth tab requests menuKod=6.
        if(position==4) {
            pageCode = 6;
        }else {
            pageCode = position;
        }
        StringBuilder uri = new StringBuilder();
        if(HomeworkMain.flag == 1) {
            uri.append("http://").append(HomeworkMain.student.getServer()).append("/api/Parent/HomeWorkService?")
                    .append("userNo=").append(HomeworkMain.student.getUserNo()).append("&userKey=")
                    .append(HomeworkMain.student.getPassword()).append("&sezon=").append(HomeworkMain.student.getSezon()).append("&userType=")
                    .append(HomeworkMain.student.getUserType()).append("&menuKod=").append(pageCode);

        }else {
            uri.append("http://").append(HomeworkMain.user.getServer()).append("/api/Parent/HomeWorkService?")
                    .append("userNo=").append(HomeworkMain.user.getUserNo()).append("&userKey=")
                    .append(HomeworkMain.user.getPassword()).append("&sezon=").append(HomeworkMain.user.getSezon())
                    .append("&userType=").append(HomeworkMain.user.getUserType()).append("&menuKod=").append(pageCode);
        }


        new AsyncTask<String,Void,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The spinner appears before the request and is hidden at the end of
                // onPostExecute, including after a JSON parse failure.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Drops the reply if the fragment was detached while the request ran, because
                // getContext and getString below need an attached fragment.
                if (!isAdded()) return;
                response = ConstantValues.checkForError(s,getContext());

                try {
                    Log.d("HomeworkRes ", response+" "+ response.length());

                        JSONArray homeworkJsonArray = new JSONArray(response);
                        homeworkJsonString=homeworkJsonArray.toString();
                        Log.d("HomeworkJson",homeworkJsonString);

                        JsonParserLocal jsonParserLocal = new JsonParserLocal(homeworkJsonArray);

                        // Every array is read from the same JSON array in the same order, so index
                        // i in each array describes the same homework item.
                        branchArray = jsonParserLocal.jsonParserJsonarrayToArray("Brans");
                        subjectArray = jsonParserLocal.jsonParserJsonarrayToArray("KonuAd");
                        descriptArray = jsonParserLocal.jsonParserJsonarrayToArray("Aciklama");
                        givenDates = jsonParserLocal.jsonParserJsonarrayToDateArray("v_Tarih");
                        controlDates = jsonParserLocal.jsonParserJsonarrayToDateArray("k_Tarih");
                        drmStatus=jsonParserLocal.jsonParserJsonarrayToArray("drm");
                        fileNames=jsonParserLocal.jsonParserJsonarrayToArray("fileName");

                        List<HashMap<String, String>> aList = new ArrayList<>();

                        HashMap<String, String> hm;
                        // The loop length comes from branchArray alone, and the other arrays are
                        // indexed with the same i, which relies on each of them holding one entry
                        // per JSON object.
                        for (int i = 0; i < branchArray.length; i++) {
                            hm = new HashMap<>();

                            hm.put("branch", branchArray[i]);
                            // A field whose trimmed text is the word null, in any letter case, is
                            // shown as empty, and any other text is stored trimmed.
                            hm.put("subject", (subjectArray[i].trim().equalsIgnoreCase("null"))?"":subjectArray[i].trim());
                            hm.put("description", (descriptArray[i].trim().equalsIgnoreCase("null"))?"":descriptArray[i].trim());
                            hm.put("givendate", formatter.format(givenDates[i]));
                            hm.put("condate",  formatter.format(controlDates[i]) );
                            hm.put("drm", drmStatus[i]);
                            hm.put("fileName", fileNames[i]);
                            aList.add(hm);
                        }

                        //check response has data
                        if(aList.size()==0) {
                            headerText.setText(getString(R.string.no_any_data));
                        }else {
                            headerText.setVisibility(View.GONE);
                        }

                        // A fresh adapter and layout manager replace the previous ones each time a
                        // reply arrives, so the list shows only the latest reply.
                        customHomeworkRViewAdapter = new CustomHomeworkRViewAdapter(aList,getContext());
                        rv.setAdapter(customHomeworkRViewAdapter);
                        rv.setLayoutManager(new LinearLayoutManager(getContext()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
            }
        }.execute(uri.toString());
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
