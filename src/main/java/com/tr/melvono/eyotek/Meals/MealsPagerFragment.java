/*
 * Shows the meals of one day as a single pager page. onCreate reads a "date" argument in
 * yyyy-MM-dd into day and a short label, and onCreateView binds the views and the arrow buttons.
 * dataFetchPut then builds a MealService query from the shared user and the day. MealService
 * downloads on a background thread and fills the RecyclerView on the main thread. Every
 * onCreateView starts a new download, so a page whose view is rebuilt fetches its data again.
 */
package com.tr.melvono.eyotek.Meals;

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
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.Adapters.CustomMealRViewAdapter;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MealsPagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MealsPagerFragment extends Fragment {

    /**
     * Parses the "date" argument; formatterForPost, with the same pattern, writes day back into
     * the request.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Abbreviated month name and day of month, used only for the label above the list.
     */
    final SimpleDateFormat formatter2 = new SimpleDateFormat("MMM-dd");
    final SimpleDateFormat formatterForPost = new SimpleDateFormat("yyyy-MM-dd");
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Parallel arrays taken from one JSON array; index i in each describes the same meal.
     */
    private String[] mealNameArray = null,
            mealTypeArray = null,
            drumArray = null;

    StringBuilder uri;

    private RecyclerView rv;
    private TextView headerText, dateTextView;
    private ProgressBar progressBar;
    private ImageButton leftButton, rightButton;
    private CustomMealRViewAdapter customMealRViewAdapter;
    /**
     * dataFetchPut formats this, so it must have been parsed in onCreate before onCreateView runs.
     */
    public Date day;
    /**
     * Holds the raw "date" argument at first and is then replaced by the MMM-dd label; if parsing
     * fails it keeps the raw text.
     */
    public String dayStr;
    View view;

    public MealsPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MealsPagerFragment.
     */
    public static MealsPagerFragment newInstance(String param1, String param2) {
        MealsPagerFragment fragment = new MealsPagerFragment();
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
            dayStr=getArguments().getString("date");
            try {
                day=formatter.parse(dayStr);
                // Reuses dayStr for the display label, so the raw argument is no longer kept.
                dayStr=formatter2.format(day);
                Log.d("Day ",day.toString()+"  "+formatter.format(day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_meals_pager2, container, false);
        leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the activity's static pager one page back, which assumes this fragment
                // lives in MealsMainActivity after its pager was set.
                MealsMainActivity.mViewPager.setCurrentItem(MealsMainActivity.mViewPager.getCurrentItem()-1);
            }
        });
        rightButton = (ImageButton) view.findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MealsMainActivity.mViewPager.setCurrentItem(MealsMainActivity.mViewPager.getCurrentItem()+1);
            }
        });

        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText= (TextView) view.findViewById(R.id.headerText);
        dateTextView= (TextView) view.findViewById(R.id.startDateText);
        dateTextView.setText(dayStr);

        dataFetchPut();
        return view;
    }


    public void dataFetchPut() {
        uri = new StringBuilder();


        String tempDevre = MealsMainActivity.user.getDevre();
        int tempSube = MealsMainActivity.user.getSube();
        // The query carries the user number, key, devre, sezon, sube and userType, plus the day
        // written as midnight UTC by appending T00:00:00Z. Values are appended without URL
        // encoding.
        uri.append("http://").append(MealsMainActivity.user.getServer()).append("/api/Parent/MealService?")
                .append("userNo=").append(MealsMainActivity.user.getUserNo()).append("&userKey=").append(MealsMainActivity.user.getPassword())
                .append("&devre=").append(tempDevre).append("&sezon=").append(MealsMainActivity.user.getSezon())
                .append("&sube=").append(tempSube).append("&date=").append(formatterForPost.format(day)).append("T00:00:00Z").append("&userType=").append(MealsMainActivity.user.getUserType());

        new MealService().execute(uri.toString());
    }

    /**
     * onPreExecute shows the spinner, doInBackground fetches the text off the main thread, and
     * onPostExecute parses it and binds the list on the main thread.
     */
    public class MealService extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is hidden only at the end of a successful parse in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... uri) {
            // Only the first argument is used; dataFetchPut passes exactly one URL.
            return ConstantValues.fetchDataFromUri(uri[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment was detached while downloading, getContext and getString cannot be
            // used, so the result is dropped.
            if (!isAdded()) return;
            // Whatever checkForError returns must parse as a JSON array; any other text goes to
            // the JSONException branch.
            result = ConstantValues.checkForError(result, getContext());


            try {
                JSONArray jsonArray = new JSONArray(result);


                JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);
                // The loop runs over mealNameArray's length and indexes the other two arrays, so
                // all three must be at least that long.
                mealNameArray = jsonParserLocal.jsonParserJsonarrayToArray("YemekAd");
                mealTypeArray = jsonParserLocal.jsonParserJsonarrayToArray("OgunAD");
                drumArray = jsonParserLocal.jsonParserJsonarrayToArray("drum");

                List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < mealNameArray.length; i++) {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("name", mealNameArray[i].trim());
                    // A meal type whose text is "null" in any letter case, for example " NULL ",
                    // is shown as an empty type.
                    hm.put("type", mealTypeArray[i].trim().equalsIgnoreCase("null") ? "" : mealTypeArray[i].trim());
                    hm.put("drum", drumArray[i]);
                    aList.add(hm);
                }
                // An empty array from the server shows the no-data message in place of the list.
                if (aList.size() == 0) {
                    headerText.setVisibility(View.VISIBLE);
                    headerText.setText(getString(R.string.no_any_data));
                }else {
                    headerText.setVisibility(View.GONE);
                }
                // A new adapter and layout manager are set on every response, replacing any
                // earlier ones.
                customMealRViewAdapter = new CustomMealRViewAdapter(aList, getContext());
                rv.setAdapter(customMealRViewAdapter);
                rv.setLayoutManager(new LinearLayoutManager(getContext()));
                Log.d("rvCount ", customMealRViewAdapter.getItemCount() + "");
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
