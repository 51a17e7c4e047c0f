/*
 * Shows one tab of written-exam scores. It parses the JSON array held in WrittenNotesMain.response
 * off the main thread, picks which score columns to read from the tab position and the devre
 * value, and turns each course into a map of display strings for CustomWrittenNotesRViewAdapter.
 * newInstance stores the position in the arguments and onCreate reads it back. onCreateView binds
 * the views, reads devre from the static student or user chosen by WrittenNotesMain.flag, and
 * starts fetchData. The background step fills aList, scores and the adapter, and onPostExecute
 * attaches that adapter to the RecyclerView and hides the progress bar.
 */
package com.tr.melvono.eyotek.WrittenNotes;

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

import com.tr.melvono.eyotek.Adapters.CustomWrittenNotesRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WrittenNotesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WrittenNotesFragment extends Fragment {
    private static final String ARG_PARAM1 = "position";
    CustomWrittenNotesRViewAdapter customWrittenNotesRViewAdapter;
    View view;
    private String[] courseName;
    private RecyclerView rv;
    private ProgressBar progressBar;
    private int[] donems;
    private int position;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private List<HashMap<String, String>> aList;
    /**
     * Six score columns, one for each key from score1 to score6. Each column is indexed by course,
     * in step with courseName and donems. Columns that a tab doesn't use are filled with all-null
     * arrays of the same length.
     */
    private String[][] scores = new String[6][];
    private TextView headerText;
    String devre;

    public WrittenNotesFragment() {
        // Required empty public constructor
    }

    /**
     * The index goes through setArguments rather than a field, so it comes back when the system
     * recreates the fragment, because onCreate reads it from the arguments.
     */
    public static WrittenNotesFragment newInstance(int position) {
        WrittenNotesFragment fragment = new WrittenNotesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, position stays 0 and the fragment shows the first tab's columns.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // devre must be set before fetchData runs, because the background step uses it to choose
        // columns. A flag of 1 takes it from WrittenNotesMain.student, and any other value takes
        // it from WrittenNotesMain.user.
        devre = WrittenNotesMain.flag == 1 ? WrittenNotesMain.student.getDevre() : WrittenNotesMain.user.getDevre();
        fetchData();
        return view;
    }

    public void fetchData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(view.VISIBLE);

            }

            @Override
            protected Void doInBackground(Void... params) {
                // A fresh list is made on each run, so a repeated fetch never appends to the old
                // rows. The adapter built below wraps this list.
                aList = new ArrayList<>();
                try {
                    // Reads the shared string that WrittenNotesMain.fetchData stored. A malformed
                    // string throws JSONException, which jumps to the catch while aList is still
                    // empty.
                    JSONArray jsonArray = new JSONArray(WrittenNotesMain.response);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    courseName = jsonParserLocal.jsonParserJsonarrayToArray("Ders");
                    donems = jsonParserLocal.jsonParserToIntArray("donem");
                    String[] temp;

                    // headerScore must hold at least as many entries as there are tabs, because
                    // the same position indexes both.
                    final String headerScore = WrittenNotesMain.headerScore[position];
                    // Only positions 0 to 3 fill scores. The four devre values 9.Snf to 12.Snf
                    // switch to another set of keys. For example, at position 1 with devre
                    // "10.Snf", columns 0 to 2 read P1, P2 and P3 and columns 3 to 5 stay
                    // all-null. With any other devre, column 2 stays all-null as well.
                    switch (position) {
                        case 0:
                            scores[0] = jsonParserLocal.jsonParserJsonarrayToArray("S1");
                            scores[1] = jsonParserLocal.jsonParserJsonarrayToArray("S2");
                            scores[2] = jsonParserLocal.jsonParserJsonarrayToArray("S3");
                            scores[3] = jsonParserLocal.jsonParserJsonarrayToArray("S4");
                            if (devre.equalsIgnoreCase("9.Snf") || devre.equalsIgnoreCase("10.Snf") || devre.equalsIgnoreCase("11.Snf") || devre.equalsIgnoreCase("12.Snf")) {
                                scores[4] = jsonParserLocal.jsonParserJsonarrayToArray("S5");
                                scores[5] = jsonParserLocal.jsonParserJsonarrayToArray("SOrtak");
                            } else {
                                // Padding columns take the length scores[0].length so the
                                // per-course loop below can index them without going out of
                                // bounds. Their null entries add no score key.
                                scores[4] = new String[scores[0].length];
                                scores[5] = new String[scores[0].length];
                            }
                            break;
                        case 1:
                            scores[0] = jsonParserLocal.jsonParserJsonarrayToArray("P1");
                            scores[1] = jsonParserLocal.jsonParserJsonarrayToArray("P2");
                            scores[2] = devre.equalsIgnoreCase("9.Snf") || devre.equalsIgnoreCase("10.Snf") || devre.equalsIgnoreCase("11.Snf") || devre.equalsIgnoreCase("12.Snf") ?
                                    (jsonParserLocal.jsonParserJsonarrayToArray("P3")) : new String[scores[0].length];
                            scores[3] = new String[scores[0].length];
                            scores[4] = new String[scores[0].length];
                            scores[5] = new String[scores[0].length];
                            break;
                        case 2:
                            scores[0] = jsonParserLocal.jsonParserJsonarrayToArray("E1");
                            scores[1] = jsonParserLocal.jsonParserJsonarrayToArray("E2");
                            scores[2] = jsonParserLocal.jsonParserJsonarrayToArray("E3");
                            if (devre.equalsIgnoreCase("9.Snf") || devre.equalsIgnoreCase("10.Snf") || devre.equalsIgnoreCase("11.Snf") || devre.equalsIgnoreCase("12.Snf")) {
                                scores[3] = jsonParserLocal.jsonParserJsonarrayToArray("Proje");
                                scores[4] = new String[scores[0].length];
                            } else {
                                scores[3] = jsonParserLocal.jsonParserJsonarrayToArray("E4");
                                scores[4] = jsonParserLocal.jsonParserJsonarrayToArray("E5");
                            }
                            scores[5] = new String[scores[0].length];
                            break;
                        case 3:
                            scores[0] = jsonParserLocal.jsonParserJsonarrayToArray("PUAN");
                            scores[1] = jsonParserLocal.jsonParserJsonarrayToArray("MUAF");
                            scores[2] = new String[scores[0].length];
                            scores[3] = new String[scores[0].length];
                            scores[4] = new String[scores[0].length];
                            scores[5] = new String[scores[0].length];
                            break;
                    }

                    // The loop expects every parsed array to be at least courseName.length long. A
                    // shorter donem or score array throws ArrayIndexOutOfBoundsException, which
                    // this catch block does not take.
                    temp = new String[courseName.length];
                    for (int i = 0; i < courseName.length; i++) {
                        HashMap<String, String> hm = new HashMap<>();

                        hm.put("donem", "" + donems[i]);

                        // Position 3 keeps the raw values and turns null into an empty string, so
                        // all six keys are always present. The other tabs add a numbered label
                        // instead.
                        if (position == 3) {
                            hm.put("course", courseName[i] == null ? "" : courseName[i]);
                            hm.put("score1", scores[0][i] == null ? "" : scores[0][i]);
                            hm.put("score2", scores[1][i] == null ? "" : scores[1][i]);
                            hm.put("score3", scores[2][i] == null ? "" : scores[2][i]);
                            hm.put("score4", scores[3][i] == null ? "" : scores[3][i]);
                            hm.put("score5", scores[4][i] == null ? "" : scores[4][i]);
                            hm.put("score6", scores[5][i] == null ? "" : scores[5][i]);
                            Log.d("score ", "" + temp[i]);
                        } else {
                            hm.put("course", courseName[i]);

                            // A null entry adds no key. An empty string, "0" or "null" in any case
                            // adds an empty string. Any other value becomes the column number, the
                            // label from headerScore[position], a space and the value. For
                            // example, "85" in scores[1] becomes "2." followed by the label, a
                            // space and "85".
                            if (scores[0][i] != null)
                                hm.put("score1", scores[0][i].length() == 0 || scores[0][i].equals("0") || scores[0][i].equalsIgnoreCase("null") ? "" : "1." + headerScore + " " + scores[0][i]);

                            if (scores[1][i] != null)
                                hm.put("score2", scores[1][i].length() == 0 || scores[1][i].equals("0") || scores[1][i].equalsIgnoreCase("null") ? "" : "2." + headerScore + " " + scores[1][i]);

                            if (scores[2][i] != null)
                                hm.put("score3", scores[2][i].length() == 0 || scores[2][i].equals("0") || scores[2][i].equalsIgnoreCase("null") ? "" : "3." + headerScore + " " + scores[2][i]);

                            if (scores[3][i] != null)
                                hm.put("score4", scores[3][i].length() == 0 || scores[3][i].equals("0") || scores[3][i].equalsIgnoreCase("null") ? "" : "4." + headerScore + " " + scores[3][i]);

                            if (scores[4][i] != null)
                                hm.put("score5", scores[4][i].length() == 0 || scores[4][i].equals("0") || scores[4][i].equalsIgnoreCase("null") ? "" : "5." + headerScore + " " + scores[4][i]);

                            if (scores[5][i] != null)
                                hm.put("score6", scores[5][i].length() == 0 || scores[5][i].equals("0") || scores[5][i].equalsIgnoreCase("null") ? "" : "6." + headerScore + " " + scores[5][i]);

                        }
                        aList.add(hm);
                    }
                    // The adapter is built here on the background thread and handed over through
                    // the field. onPostExecute only attaches it.
                    customWrittenNotesRViewAdapter = new CustomWrittenNotesRViewAdapter(aList, getContext());
                } catch (JSONException e) {
                    // The adapter is still built when parsing fails, wrapping aList as it stands,
                    // which is empty when the JSON itself could not be read. This way
                    // onPostExecute always has an adapter to query.
                    customWrittenNotesRViewAdapter = new CustomWrittenNotesRViewAdapter(aList, getContext());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The task can finish after the fragment has been detached. Returning here avoids
                // calling getString and getContext, which need an attached fragment.
                if (!isAdded()) return;
                // An empty result replaces the header with the no_any_data text. Otherwise the
                // header is hidden, so only the list shows.
                if (customWrittenNotesRViewAdapter.getItemCount() == 0) {
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(view.GONE);
                }
                // The layout manager is set just before the adapter on every run, so the list is
                // laid out only once the data exists.
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                rv.setAdapter(customWrittenNotesRViewAdapter);
                progressBar.setVisibility(view.GONE);

            }
        }.execute();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
