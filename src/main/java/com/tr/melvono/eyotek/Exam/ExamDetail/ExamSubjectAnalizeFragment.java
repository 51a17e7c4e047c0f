/*
 * Shows the per-subject analysis of a course the user picks, and loads nothing when its view is
 * created. When the page becomes visible, setUserVisibleHint points ExamDetailMain's shared
 * floating button at a course picker built from ExamResultsFragment.courseName. Picking item i
 * calls fetchData with courseCode[i], which requests ExamKonuAnalizService using the exam code and
 * credentials held statically in ExamDetailMain. The AsyncTask downloads the body off the main
 * thread, passes it through ConstantValues.checkForError, builds one map per subject row from
 * parallel arrays, and hands the list to the adapter.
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

import com.tr.melvono.eyotek.Adapters.CustomExamSubjectAnalyseRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamSubjectAnalizeFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Parallel arrays from one response, filled from the fields KonuAdi, SS, DC, YC and Bos; index
     * i of each belongs to the same subject row.
     */
    private String[] subjectArray;
    private String[] numArray;
    private String[] correctArray;
    private String[] incorrectArray;
    private String[] blankArray;

    private RecyclerView rv;
    private CustomExamSubjectAnalyseRViewAdapter customExamSubjectAnalyseRViewAdapter;
    private ProgressBar progressBar;
    private View view;

    private TextView headerText;

    public ExamSubjectAnalizeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExamSubjectAnalizeFragment.
     */
    public static ExamSubjectAnalizeFragment newInstance(String param1, String param2) {
        ExamSubjectAnalizeFragment fragment = new ExamSubjectAnalizeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_view, container, false);

        rv  = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // Hidden at first because no request runs until the user picks a course.
        progressBar.setVisibility(View.GONE);

        return view;
    }

    /**
     * The pager calls this when the page's visibility changes, which can happen before
     * onCreateView. The listener is set only on becoming visible and is not removed when the page
     * is hidden, so the last page that became visible owns the button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            //Set OnClickListener
            ExamDetailMain.fabNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Show an AlertDialog to pick a course
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.course));
                    // courseName and courseCode must be parallel: the picked index i is used in
                    // both, so picking the second name requests courseCode[1].
                    builder.setItems(ExamResultsFragment.courseName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.d("Item ",ExamResultsFragment.courseName[i]);
                            //Call function to get data from web service
                            fetchData(ExamResultsFragment.courseCode[i]);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Flag 1 builds the URL from student, any other value from user; code is the picked course
     * code. Each pick starts its own task, and each task replaces the list when it finishes.
     */
    public void fetchData(String code) {
            StringBuilder uri = new StringBuilder();
        if (ExamDetailMain.flag == 1 ){
            uri	.append("http://").append(ExamDetailMain.student.getServer())
                    .append("/api/Parent/ExamKonuAnalizService?")
                    .append("userNo=").append(ExamDetailMain.student.getUserNo())
                    .append("&userKey=")
                    .append(ExamDetailMain.student.getPassword())
                    .append("&sinavKod=")
                    .append(ExamDetailMain.code)
                    .append("&sezon=")
                    .append(ExamDetailMain.student.getSezon())
                    .append("&dersKod=")
                    .append(code);

        }else {
            uri	.append("http://").append(ExamDetailMain.user.getServer())
                    .append( "/api/Parent/ExamKonuAnalizService?")
                    .append("userNo=").append(ExamDetailMain.user.getUserNo())
                    .append("&userKey=")
                    .append(ExamDetailMain.user.getPassword())
                    .append("&sinavKod=")
                    .append(ExamDetailMain.code)
                    .append("&sezon=")
                    .append(ExamDetailMain.user.getSezon())
                    .append("&dersKod=")
                    .append(code);

        }

        new ExamSubAnalyseService().execute(uri.toString());
    }

    public class ExamSubAnalyseService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for each request and hidden again only after a parse succeeds.
            progressBar.setVisibility(View.VISIBLE);
        }



        @Override
        protected String doInBackground(String... uri) {
            // Hide the user key in the log
            Log.d("uri0 in ExamSubAnalyse ", uri[0].replaceAll("userKey=[^&]*", "userKey=***"));
            return ConstantValues.fetchDataFromUri(uri[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            // A result that arrives after the fragment is detached is dropped, because
            // checkForError, getString and getContext below need an attached fragment.
            if (!isAdded()) return;

            // The error check runs before parsing, with the fragment's context.
            result = ConstantValues.checkForError(result, getContext());

            try {

                JSONArray jsonArray = new JSONArray(result);
                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                subjectArray = jsonParserLocal.jsonParserJsonarrayToArray("KonuAdi");

                numArray = jsonParserLocal.jsonParserJsonarrayToArray("SS");

                correctArray = jsonParserLocal.jsonParserJsonarrayToArray("DC");

                incorrectArray = jsonParserLocal.jsonParserJsonarrayToArray("YC");

                blankArray = jsonParserLocal.jsonParserJsonarrayToArray("Bos");

                List<HashMap<String, String>> aList = new ArrayList<>();
                HashMap<String, String> hm;
                // The loop length comes from subjectArray, so the other four arrays must be at
                // least as long or the lookup throws.
                for(int i = 0 ; i < subjectArray.length ; i++){
                    hm = new HashMap<String, String>();

                    
                    // The subject text is stored unchanged, including a literal text null.
                    hm.put("subject",subjectArray[i]);
                    hm.put("number",numArray[i]);
                    hm.put("correct",correctArray[i]);
                    hm.put("incorrect",incorrectArray[i]);
                    hm.put("blank",blankArray[i]);
                    aList.add(hm);

                }

                // An empty response still installs an empty adapter, which clears any earlier
                // list, and shows the no-data text.
                if(aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                }else{
                    headerText.setVisibility(View.GONE);
                }


                // Every successful result builds a new adapter, so a later course pick fully
                // replaces the earlier rows.
                customExamSubjectAnalyseRViewAdapter = new CustomExamSubjectAnalyseRViewAdapter(aList, getContext());
                rv.setAdapter(customExamSubjectAnalyseRViewAdapter);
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
