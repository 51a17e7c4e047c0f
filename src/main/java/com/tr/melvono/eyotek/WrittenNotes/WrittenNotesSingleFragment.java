/*
 * Downloads exam results and shows them as one flat, animated list of course, result and semester.
 * onCreateView finds the views and calls fetchData. fetchData takes the account from
 * WrittenNotesMain.student or WrittenNotesMain.user depending on WrittenNotesMain.flag, builds the
 * request and runs an AsyncTask. Its onPostExecute fills three parallel arrays, then creates and
 * attaches the adapter that reads them by position. Because the adapter exists only after the
 * arrays are set, getItemCount does not run against null arrays.
 */
package com.tr.melvono.eyotek.WrittenNotes;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import org.json.JSONArray;
import org.json.JSONException;

public class WrittenNotesSingleFragment extends Fragment {

    private TextView headerText;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView rv;
    private CustomWNotesSingleRViewAdapter customWNotesSingleRViewAdapter;
    private ProgressBar progressBar;

    /**
     * Parallel arrays indexed by list position: course name, result text and semester number for
     * each JSON row.
     */
    private String[] courses, grades;
    private int[] semesters;

    public WrittenNotesSingleFragment() {
        // Required empty public constructor
    }

    public static WrittenNotesSingleFragment newInstance(String param1, String param2) {
        WrittenNotesSingleFragment fragment = new WrittenNotesSingleFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        Log.d("WrittenNotesSingle", "onCreate");
        rv = (RecyclerView) view.findViewById(R.id.rv);
        headerText = (TextView) view.findViewById(R.id.headerText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // fetchData uses rv, headerText and progressBar, so they must be found first.
        fetchData();
        return view;
    }

    public void fetchData() {
        StringBuilder uriWN = new StringBuilder();

        // Flag 1 selects the student account; any other value uses the user account. Both requests
        // carry server, number, key, season and devre.
        if (WrittenNotesMain.flag == 1) {
            uriWN.append("http://").append(WrittenNotesMain.student.getServer()).
                    append("/api/Parent/ExaminationNotesService?").
                    append("userNo=").append(WrittenNotesMain.student.getUserNo()).
                    append("&userKey=").append(WrittenNotesMain.student.getPassword()).
                    append("&sezon=").append(WrittenNotesMain.student.getSezon()).
                    append("&devre=").append(WrittenNotesMain.student.getDevre());
        } else {
            uriWN.append("http://").append(WrittenNotesMain.user.getServer()).
                    append("/api/Parent/ExaminationNotesService?").
                    append("userNo=").append(WrittenNotesMain.user.getUserNo()).
                    append("&userKey=").append(WrittenNotesMain.user.getPassword()).
                    append("&sezon=").append(WrittenNotesMain.user.getSezon()).
                    append("&devre=").append(WrittenNotesMain.user.getDevre());
        }

        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The bar is shown while loading and hidden only after a successful parse.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri) {
                // The network fetch runs on the background thread; the result goes to
                // onPostExecute on the main thread.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A detached fragment would throw on getString and has no context, so the result
                // is dropped.
                if (!isAdded()) return;
                try {
                    // On a JSONException no adapter is set and the progress bar stays visible.
                    JSONArray jsonArray = new JSONArray(s);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                    courses = jsonParserLocal.jsonParserJsonarrayToArray("Ders");
                    // Results are read as strings, so they are shown exactly as the server sends
                    // them.
                    grades = jsonParserLocal.jsonParserJsonarrayToArray("Sonuc");
                    semesters = jsonParserLocal.jsonParserToIntArray("donem");

                    // An empty response shows the "no data" message; otherwise the header is
                    // hidden.
                    if (courses.length == 0)
                        headerText.setText(getString(R.string.no_any_data));
                    else headerText.setVisibility(View.GONE);
                    customWNotesSingleRViewAdapter = new CustomWNotesSingleRViewAdapter(getContext());
                    rv.setAdapter(customWNotesSingleRViewAdapter);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uriWN.toString());
    }

    /**
     * context, tf and setAnimation used below come from ViewHolderAnimator.
     */
    class CustomWNotesSingleRViewAdapter extends ViewHolderAnimator<CustomWNotesSingleRViewAdapter.WNotesSingleVHolder> {
        class WNotesSingleVHolder extends RecyclerView.ViewHolder {
            TextView courseText, gradeText, donemLabel;
            ImageView circleImageView;

            public WNotesSingleVHolder(View itemView) {
                super(itemView);
                courseText = (TextView) itemView.findViewById(R.id.courseName);
                gradeText = (TextView) itemView.findViewById(R.id.gradeText);
                donemLabel = (TextView) itemView.findViewById(R.id.donemLabel);
                circleImageView = (ImageView) itemView.findViewById(R.id.circle);
            }
        }

        public CustomWNotesSingleRViewAdapter(Context context) {
            super(context);
        }

        @Override
        public WNotesSingleVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WNotesSingleVHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.written_notes_4_4class_placeholder, parent, false));
        }

        @Override
        public void onBindViewHolder(WNotesSingleVHolder holder, int position) {
            // Semester 2 shows as "2." followed by the donem string resource.
            holder.donemLabel.setText(semesters[position] + "." + getString(R.string.donem));
            holder.courseText.setText(courses[position]);
            holder.gradeText.setText(grades[position]);

            holder.courseText.setTypeface(tf);
            holder.gradeText.setTypeface(tf);
            holder.donemLabel.setTypeface(tf);

            // Only semester 1 gets circle1event; every other value gets circle2.
            if (semesters[position] == 1)
                holder.circleImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle1event));
            else
                holder.circleImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circle2));
            // Called after all content is bound, with the holder's root view and its position.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from courses alone, while onBindViewHolder also indexes grades and
            // semesters, so all three must have the same length.
            return courses.length;
        }
    }

}
