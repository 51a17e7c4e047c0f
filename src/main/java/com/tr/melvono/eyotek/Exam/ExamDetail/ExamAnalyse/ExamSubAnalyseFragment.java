/*
 * Fetches a breakdown for one course of the selected exam and shows it as a list of rows, each
 * with subject, number, correct, incorrect and blank values. onCreateView binds the views and
 * calls fetchData. fetchData builds a GET URI from static state in ExamDetailMain (account and
 * exam code), ExamResultsFragment (course codes) and ExamAnalyseMain (selected position), then
 * starts an ExamSubAnalyseService. That AsyncTask shows the progress bar, downloads off the main
 * thread, then parses the JSON array on the main thread and installs a fresh adapter. The views
 * must be bound before the task runs, because it uses them.
 */
package com.tr.melvono.eyotek.Exam.ExamDetail.ExamAnalyse;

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

import com.tr.melvono.eyotek.Adapters.CustomExamSubjectAnalyseRViewAdapter;
import com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain;
import com.tr.melvono.eyotek.Exam.ExamDetail.ExamResultsFragment;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the per-subject analysis of the selected exam course in a list.
 */
public class ExamSubAnalyseFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private String[] subjectArray;
    private String[] numArray;
    private String[] correctArray;
    private String[] incorrectArray;
    private String[] blankArray;

    private CustomExamSubjectAnalyseRViewAdapter customExamSubjectAnalyseRViewAdapter;
    private View view;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;

    /**
     * Packs both strings into the arguments Bundle, so onCreate can read them back after the
     * framework recreates the fragment.
     */
    public static ExamSubAnalyseFragment newInstance(String param1, String param2) {
        ExamSubAnalyseFragment fragment = new ExamSubAnalyseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ExamSubAnalyseFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        fetchData();

        return view;
    }

    /**
     * Builds the subject analysis request for the student or parent account and starts fetching it
     */
    public void fetchData() {
        StringBuilder uri = new StringBuilder();

        // A flag of 1 selects the credentials of ExamDetailMain.student; any other value selects
        // ExamDetailMain.user. Both branches build the same query. The course code is taken from
        // ExamResultsFragment.courseCode at ExamAnalyseMain.position, so that position must be a
        // valid index into that array.
        if (ExamDetailMain.flag==1) {

            uri.append("http://").append(ExamDetailMain.student.getServer()).append("/api/Parent/ExamKonuAnalizService?")
                    .append("userNo=").append(ExamDetailMain.student.getUserNo()).append("&userKey=")
                    .append(ExamDetailMain.student.getPassword()).append("&sinavKod=").append(ExamDetailMain.code)
                    .append("&sezon=").append(ExamDetailMain.student.getSezon())
                    .append("&dersKod=").append(ExamResultsFragment.courseCode[ExamAnalyseMain.position]);
        } else {
            uri.append("http://").append(ExamDetailMain.user.getServer()).append("/api/Parent/ExamKonuAnalizService?")
                    .append("userNo=").append(ExamDetailMain.user.getUserNo()).append("&userKey=")
                    .append(ExamDetailMain.user.getPassword()).append("&sinavKod=").append(ExamDetailMain.code)
                    .append("&sezon=").append(ExamDetailMain.user.getSezon())
                    .append("&dersKod=").append(ExamResultsFragment.courseCode[ExamAnalyseMain.position]);
        }

        // Each call starts a new task. Calling fetchData again also replaces the adapter when its
        // result arrives.
        new ExamSubAnalyseService().execute(uri.toString());
    }

    /**
     * An asynctask for fetching and parsing data
     */
    public class ExamSubAnalyseService extends AsyncTask<String, Void, String> {
        /**
         * Set progress bar visible
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the spinner is visible for the
            // whole download.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {
            // the user key is masked so the password does not end up in the log
            Log.d("uri0 in ExamSubAnalyse ", uri[0].replaceAll("userKey=[^&]*", "userKey=***"));
            // Returns the raw response body, which onPostExecute receives as result.
            return ConstantValues.fetchDataFromUri(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The response can arrive after the fragment has been detached. Without this guard,
            // getString and getContext below would have no host to use.
            if (!isAdded()) return;
            try {
                // If the text is not a JSON array, control jumps to the catch block. The progress
                // bar then stays visible and the list is left unchanged.
                JSONArray jsonArray = new JSONArray(result);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                // Each call returns one column of the response, named by its JSON field. Rows are
                // matched by index across all five columns.
                subjectArray = jsonParserLocal.jsonParserJsonarrayToArray("KonuAdi");
                numArray = jsonParserLocal.jsonParserJsonarrayToArray("SS");
                correctArray = jsonParserLocal.jsonParserJsonarrayToArray("DC");
                incorrectArray = jsonParserLocal.jsonParserJsonarrayToArray("YC");
                blankArray = jsonParserLocal.jsonParserJsonarrayToArray("Bos");

                List<HashMap<String, String>> aList = new ArrayList<>();

                // The row count comes from subjectArray. The other four arrays are indexed with
                // the same i, so each must be at least that long.
                for (int i = 0; i < subjectArray.length; i++) {
                    HashMap<String, String> hm = new HashMap<>();
                    // A subject that parses to the text "null" is shown as an empty string, so the
                    // word never appears in the list. The other columns are passed through as they
                    // are.
                    hm.put("subject", subjectArray[i].equalsIgnoreCase("null")?"":subjectArray[i]);
                    hm.put("number", numArray[i]);
                    hm.put("correct", correctArray[i]);
                    hm.put("incorrect", incorrectArray[i]);
                    hm.put("blank", blankArray[i]);

                    aList.add(hm);
                }

                // An empty JSON array gives zero rows, so the no-data message is shown. The empty
                // adapter is still set on the next lines.
                if (aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }

                customExamSubjectAnalyseRViewAdapter = new CustomExamSubjectAnalyseRViewAdapter(aList, getContext());

                rv.setAdapter(customExamSubjectAnalyseRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));

                // The spinner is hidden only on the success path.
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
