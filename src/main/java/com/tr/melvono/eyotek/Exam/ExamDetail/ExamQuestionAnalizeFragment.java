/*
 * Shows the per-question analysis of one exam for one chosen course, one row per question with its
 * oc, ca, soruno and KonuAdi values. Nothing loads on its own: when the pager makes this page
 * visible, setUserVisibleHint installs a click handler on the activity's shared floating button
 * that opens a course picker. The picked course code goes to fetchData, which builds the request
 * from ExamDetailMain's static account and exam code and runs ExamQuAnalyseService. That task's
 * onPostExecute turns the JSON array into rows for the RecyclerView set up in onCreateView.
 */
package com.tr.melvono.eyotek.Exam.ExamDetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.tr.melvono.eyotek.Adapters.CustomExamQuAnanlyseRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamQuestionAnalizeFragment extends Fragment {

    /**
     * answerArray, qNoArray, keyArray and subjectArray are parallel arrays: index i of each comes
     * from the same JSON object of the last response.
     */
    private String[] answerArray;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View view;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private String[] qNoArray;
    private String[] keyArray;
    private String[] subjectArray;
    private CustomExamQuAnanlyseRViewAdapter customExamQuAnanlyseRViewAdapter;
    private TextView headerText;

    public ExamQuestionAnalizeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExamQuestionAnalizeFragment.
     */
    public static ExamQuestionAnalizeFragment newInstance(String param1, String param2) {
        ExamQuestionAnalizeFragment fragment = new ExamQuestionAnalizeFragment();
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

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.recycler_view, container, false);

        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // Stays hidden until a fetch starts, when onPreExecute shows it.
        progressBar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this with true when this page becomes current, so the page replaces the
        // shared button's click listener with its own; whichever page set the listener last owns
        // the click.
        if (isVisibleToUser) {

            ExamDetailMain.fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.course));
                    // courseName and courseCode are read as parallel arrays. Picking item 2 logs
                    // courseName[2] and fetches with courseCode[2], so the two arrays must share
                    // order and length.
                    builder.setItems(ExamResultsFragment.courseName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("Item ", ExamResultsFragment.courseName[which]);

                            fetchData(ExamResultsFragment.courseCode[which]);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

        }
    }

    public void fetchData(String code) {
        StringBuilder uri = new StringBuilder();

        // flag 1 takes the account fields from student and any other value takes them from user.
        // Both branches send the same parameters, with the exam code from ExamDetailMain and the
        // picked course as dersKod.
        if (ExamDetailMain.flag == 1) {
            uri.append("http://").append(ExamDetailMain.student.getServer())
                    .append("/api/Parent/ExamSoruAnalizService?")
                    .append("userNo=").append(ExamDetailMain.student.getUserNo())
                    .append("&userKey=").append(ExamDetailMain.student.getPassword())
                    .append("&sinavKod=").append(ExamDetailMain.code)
                    .append("&sezon=").append(ExamDetailMain.student.getSezon())
                    .append("&dersKod=").append(code);
        } else {
            uri.append("http://").append(ExamDetailMain.user.getServer())
                    .append("/api/Parent/ExamSoruAnalizService?")
                    .append("userNo=").append(ExamDetailMain.user.getUserNo())
                    .append("&userKey=").append(ExamDetailMain.user.getPassword())
                    .append("&sinavKod=").append(ExamDetailMain.code)
                    .append("&sezon=").append(ExamDetailMain.user.getSezon())
                    .append("&dersKod=").append(code);
        }
        new ExamQuAnalyseService().execute(uri.toString());
    }

    public class ExamQuAnalyseService extends AsyncTask<String, Void, String> {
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
        protected void onPostExecute(String result) {
            // The response can arrive after the fragment has left its activity, when getContext
            // returns null, so the result is dropped.
            if (!isAdded()) return;

            // checkForError receives the raw body and the context and returns the text parsed
            // below. A body that is not a JSON array ends in the JSONException catch.
            String s = ConstantValues.checkForError(result, getContext());

            try {
                JSONArray jsonArray = new JSONArray(s);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                answerArray = jsonParserLocal.jsonParserJsonarrayToArray("oc");
                keyArray = jsonParserLocal.jsonParserJsonarrayToArray("ca");
                qNoArray = jsonParserLocal.jsonParserJsonarrayToArray("soruno");
                subjectArray = jsonParserLocal.jsonParserJsonarrayToArray("KonuAdi");

                List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

                // qNoArray sets the row count, so the other three arrays must be at least as long;
                // an empty response gives zero rows.
                for (int i = 0; i < qNoArray.length; i++) {
                    HashMap<String, String> hm = new HashMap<String, String>();

                    hm.put("qno", qNoArray[i]);
                    hm.put("key", keyArray[i]);
                    hm.put("answer", answerArray[i]);
                    // A KonuAdi sent as the text null, in any letter case, is shown as an empty
                    // string.
                    hm.put("subject", subjectArray[i].equalsIgnoreCase("null") ? "" : subjectArray[i]);

                    aList.add(hm);
                }

                if (aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                // A new adapter is built on every fetch, so the list shows only the rows of the
                // most recently processed response.
                customExamQuAnanlyseRViewAdapter = new CustomExamQuAnanlyseRViewAdapter(aList, getContext());
                rv.setAdapter(customExamQuAnanlyseRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));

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
