/*
 * Loads one exam's score types with their score, percentage and ranks and shows them in a
 * RecyclerView. onCreateView binds the views and calls fetchData, which builds the ExamPuanService
 * request from ExamDetailMain's static code, flag, student and user. The inner AsyncTask downloads
 * in the background. On the main thread it parses six parallel arrays and turns them into one map
 * per row for a new CustomExamScoreRViewAdapter. The number of "PuanTuruAdi" entries, kept in
 * courseName, sets the row count.
 */
package com.tr.melvono.eyotek.Exam.ExamDetail;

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

import com.tr.melvono.eyotek.Adapters.CustomExamScoreRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import static com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain.code;
import static com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain.flag;
import static com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain.student;
import static com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain.user;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExamScoresFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExamScoresFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    private CustomExamScoreRViewAdapter customExamScoreRViewAdapter;

    /**
     * courseName is filled from "PuanTuruAdi" here rather than "DersAdi". The other five arrays
     * line up with it by index.
     */
    private String[] courseName;
    private String[] score;
    private String[] persentage;
    private String[] overallOrder;
    private String[] subeOrder;
    private String[] classOrder;
    private OnFragmentInteractionListener mListener;

    public ExamScoresFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExamScoresFragment.
     */
    public static ExamScoresFragment newInstance(String param1, String param2) {
        ExamScoresFragment fragment = new ExamScoresFragment();
        // The Bundle keeps the two params across recreation, since the framework rebuilds
        // fragments with the empty constructor and only restores arguments.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments means the fragment bypassed newInstance, and both params remain null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.recycler_view,container,false);
        rv=(RecyclerView)view.findViewById(R.id.rv);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        headerText=(TextView)view.findViewById(R.id.headerText);
        // Called after the views are found, because onPreExecute runs inside execute() on this
        // thread and shows progressBar straight away.
        fetchData();
        return  view;
    }

    public void fetchData(){
        StringBuilder uri=new StringBuilder();

        // flag == 1 builds the query from student, and any other value builds it from user. Only
        // the source object differs between the branches.
        if(flag==1){
            uri.append("http://")
                    .append(student.getServer()).append("/api/Parent/ExamPuanService?")
                    .append("userNo=").append(student.getUserNo())
                    .append("&userKey=").append(student.getPassword())
                    .append("&sinavKod=").append(code)
                    .append("&sezon=").append(student.getSezon());
        }else {
            uri.append("http://")
                    .append(user.getServer()).append("/api/Parent/ExamPuanService?")
                    .append("userNo=").append(user.getUserNo())
                    .append("&userKey=").append(user.getPassword())
                    .append("&sinavKod=").append(code)
                    .append("&sezon=").append(user.getSezon());
        }

        // Every call fires a separate request, and whichever reply is processed last decides the
        // adapter shown.
        new ExamResultsScoreService().execute(uri.toString());
    }

    public class ExamResultsScoreService extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {
            // The userKey value, up to the next &, is logged as ***, so "userKey=k&sinavKod=2"
            // appears as "userKey=***&sinavKod=2".
            Log.d("uri0 in ExamResult ",uri[0].replaceAll("userKey=[^&]*","userKey=***"));
            return ConstantValues.fetchDataFromUri(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Ignores replies that arrive after the fragment is detached, because getString and
            // getContext require attachment.
            if (!isAdded()) return;

            String s=ConstantValues.checkForError(result,getContext());

            JSONArray jsonArray=null;
            try {
                // A reply that is not a JSON array throws JSONException. The UI is then left
                // untouched, with the progress bar still visible.
                jsonArray=new JSONArray(s);
                JsonParserLocal jsonParserLocal=new JsonParserLocal(jsonArray);
                courseName=jsonParserLocal.jsonParserJsonarrayToArray("PuanTuruAdi");
                score=jsonParserLocal.jsonParserJsonarrayToArray("Puan");
                persentage=jsonParserLocal.jsonParserJsonarrayToArray("GenelYuzde");
                overallOrder=jsonParserLocal.jsonParserJsonarrayToArray("GenelSira");
                subeOrder=jsonParserLocal.jsonParserJsonarrayToArray("SubeSira");
                classOrder=jsonParserLocal.jsonParserJsonarrayToArray("SinifSira");

                List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                // courseName.length drives the loop, so score, persentage and the three rank
                // arrays need at least that many entries to avoid ArrayIndexOutOfBoundsException.
                for (int i = 0; i < courseName.length; i++) {
                    HashMap<String, String> hm = new HashMap<String,String>();
                    hm.put("name",courseName[i]);
                    hm.put("score",score[i]);
                    hm.put("persentage",persentage[i]);
                    // This adapter receives the overall rank under "overall", while the detail
                    // list uses "overallorder", so each adapter has its own key set.
                    hm.put("overall",overallOrder[i]);
                    hm.put("subeorder",subeOrder[i]);
                    hm.put("classorder",classOrder[i]);
                    aList.add(hm);
                }
                // Zero rows shows the no-data text, yet an empty adapter is still set, which
                // clears previously shown rows.
                if(aList.size()==0){
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }
                customExamScoreRViewAdapter = new CustomExamScoreRViewAdapter(aList,getContext());
                rv.setAdapter(customExamScoreRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));

                // Only reached after a successful parse. On failure the indicator from
                // onPreExecute stays on screen.
                progressBar.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
