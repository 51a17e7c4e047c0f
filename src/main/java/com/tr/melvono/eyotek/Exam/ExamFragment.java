/*
 * Shows the exams of a single exam kind as one tab of the exam screen. The fragment makes no
 * network call. It parses the static ExamMain.response that ExamMain has already fetched, so that
 * fetch must finish before this view is created. In the background it keeps the rows whose kind
 * matches examKind, turning each into a map with code, examname, description and a dd.MM.yyyy
 * date, and builds the adapter. On the UI thread it sets the header and attaches that adapter.
 */
package com.tr.melvono.eyotek.Exam;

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

import com.tr.melvono.eyotek.Adapters.CustomExamRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExamFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExamFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Set from the tab title passed to newInstance and compared with each row's kind ignoring
     * case.
     */
    private String examKind;

    private OnFragmentInteractionListener mListener;
    /**
     * Parallel arrays read from the same response, where index i of each one describes the same
     * exam.
     */
    private String[] examKindArray,code,examName,description;
    private Date[] date;

    private View view;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    /**
     * Holds only the matching rows, each a map with the keys code, examname, description and date.
     */
    private List<HashMap<String, String>> aList;
    private CustomExamRViewAdapter customExamRViewAdapter;

    final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    public ExamFragment() {
    }

    public static ExamFragment newInstance(String param1) {
        ExamFragment fragment = new ExamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            examKind = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.recycler_view, container, false);

        rv=(RecyclerView)view.findViewById(R.id.rv);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        headerText=(TextView)view.findViewById(R.id.headerText);

        fetchData();

        return view;
    }

    public void fetchData(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
               try {
                    JSONArray jsonArray = new JSONArray(ExamMain.response);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    examKindArray = jsonParserLocal.jsonParserJsonarrayToArray("SinavTuruAdi");

                    code = jsonParserLocal.jsonParserJsonarrayToArray("SnvKod");
                    examName = jsonParserLocal.jsonParserJsonarrayToArray("SnavAD");
                    description = jsonParserLocal.jsonParserJsonarrayToArray("Aciklama");
                    // The dates are parsed by JsonParserLocal and then re-formatted below as
                    // dd.MM.yyyy for display.
                    date = jsonParserLocal.jsonParserJsonarrayToDateArray("tarih");
                    aList = new ArrayList<>();

                    // Keep only the exams of this tab's exam kind
                    for (int i = 0; i < examKindArray.length; i++) {
                        HashMap<String, String> hm = new HashMap<>();
                        if (examKindArray[i].equalsIgnoreCase(examKind)){
                            hm.put("code", code[i]);
                            hm.put("examname", examName[i]);
                            hm.put("description", description[i]);
                            hm.put("date", formatter.format(date[i]));
                            aList.add(hm);
                        }
                    }

                    // The adapter is built on the background thread but only attached to the list
                    // in onPostExecute.
                    customExamRViewAdapter = new CustomExamRViewAdapter(aList, getContext());

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still produces an empty adapter, so onPostExecute never
                    // receives a null one.
                    customExamRViewAdapter = new CustomExamRViewAdapter(new ArrayList<HashMap<String, String>>(), getContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                // Stops if the fragment has been detached, because getString and getContext need
                // an attached host.
                if (!isAdded()) return;

                // Checks the whole shared response, not this tab's filtered list. A reply under
                // four characters, such as an empty JSON array, counts as no exams, while a tab
                // with zero matching rows still hides the header.
                if (ExamMain.response.length()<4){
                    headerText.setText(getString(R.string.not_entered_to_exam));
                }
                else{
                    headerText.setVisibility(View.GONE);
                }

                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(customExamRViewAdapter);
                Log.d("ExamRVCount ", "" + customExamRViewAdapter.getItemCount());

                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
