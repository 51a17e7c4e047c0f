/*
 * Lists the staff user's late homework assignments and marks overdue ones in a different color.
 * onCreateView inflates the shared recycler layout and calls fetchData, which sends the user's
 * number, password and season to the server on an AsyncTask. onPostExecute parses the JSON array
 * into eight parallel field arrays. It then turns each index into a HashMap of strings, keyed by
 * names that CustomStaffHomeworkControlCLRViewAdapter reads. isLate reads the dates array filled
 * in that step, so it is only valid after a successful parse.
 */
package com.tr.melvono.eyotek.MemberPages;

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

import com.tr.melvono.eyotek.Adapters.CustomStaffHomeworkControlCLRViewAdapter;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StaffLateHomeworksFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView rv;
    private ProgressBar progressBar;
    private TextView headerText;
    //---------Holder for JSON data
    private String[] hwKods, subjects, snfKods, descriptions, snfTanims;
    /**
     * dates holds the "k_Tarih" values, which go under the "deadline" key, and givenDates holds
     * "v_Tarih" under "givendate"; all these arrays are read together, one index per homework.
     */
    private Date[] dates, givenDates;
    /**
     * Taken from "Kimlik" and later stored as text under the "snf" key.
     */
    private int[] ids;

    private String mParam1;
    private String mParam2;
    /**
     * Renders dates with a two-digit day and month and a four-digit year, separated by dots.
     * SimpleDateFormat keeps internal state, and here it is used only on the main thread in
     * onPostExecute.
     */
    final SimpleDateFormat formatterForPlaceHolder = new SimpleDateFormat("dd.MM.yyyy");

    public StaffLateHomeworksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StaffLateHomeworksFragment.
     */
    public static StaffLateHomeworksFragment newInstance(String param1, String param2) {
        // The parameters are kept in the arguments Bundle so they survive recreation of the
        // fragment; onCreate reads them back.
        StaffLateHomeworksFragment fragment = new StaffLateHomeworksFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recycler_view, container, false);

        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);

        fetchData();
        return view;
    }


    public void fetchData()
    {
        StringBuilder uri = new StringBuilder();
        // No date is sent. The late or on-time color is computed on the device by isLate, against
        // the device clock.
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Staff/GetLateHomeworkService?")
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo())
                .append("&")
                .append("userKey=").append(CollapsingToolbarDemo.user.getPassword()).append("&")
                .append("sezon=").append(CollapsingToolbarDemo.user.getSezon());

        new AsyncTask<String, Void, String>()
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri){

                return ConstantValues.fetchDataFromUri(uri[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Guards against a request finishing after the fragment is detached, when
                // getContext would be null and getString would throw.
                if (!isAdded()) return;

                // The checked result, not the raw response, is what gets parsed below.
                String res = ConstantValues.checkForError(s, getContext());

                progressBar.setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = new JSONArray(res);
                    JsonParserLocal jsonParser = new JsonParserLocal(jsonArray);

                    hwKods = jsonParser.jsonParserJsonarrayToArray("odevkod");
                    subjects = jsonParser.jsonParserJsonarrayToArray("KonuAd");
                    snfKods = jsonParser.jsonParserJsonarrayToArray("SnfKod");
                    ids = jsonParser.jsonParserToIntArray("Kimlik");
                    dates = jsonParser.jsonParserJsonarrayToDateArray("k_Tarih");
                    givenDates = jsonParser.jsonParserJsonarrayToDateArray("v_Tarih");
                    descriptions = jsonParser.jsonParserJsonarrayToArray("Aciklama");
                    snfTanims = jsonParser.jsonParserJsonarrayToArray("Snf");

                    Calendar calendar = Calendar.getInstance();
                    Date currentTime = calendar.getTime();

                    // When the result is empty only the text changes and the header keeps the
                    // visibility the layout gives it; a non-empty result hides it.
                    if(snfKods.length == 0)
                    {
                        headerText.setText(getString(R.string.no_any_data));
                    }
                    else
                    {
                        headerText.setVisibility(View.GONE);
                    }



                    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

                    HashMap<String, String> hm;
                    // snfKods sets the row count and every other array is read at the same index,
                    // so all of them must be at least as long as snfKods.
                    for(int i = 0; i < snfKods.length; i++)
                    {
                        hm = new HashMap<String, String>();

                        hm.put("snfkod", snfKods[i]);
                        hm.put("givendate", formatterForPlaceHolder.format(givenDates[i]));
                        hm.put("deadline", formatterForPlaceHolder.format(dates[i]));
                        hm.put("snftanim", snfTanims[i]);
                        hm.put("subject", subjects[i]);
                        hm.put("description", descriptions[i]);
                        hm.put("odevkod", hwKods[i]);
                        hm.put("snf", ""+ids[i]);
                        // Overdue rows get a light red and the others grey, passed as hex color
                        // strings.
                        hm.put("color", isLate(i) ? "#ff8b87" : "#808080");
                        hm.put("isFirst", "1");
                        aList.add(hm);
                    }
                    // Instantiating an adapter to store each items
                    CustomStaffHomeworkControlCLRViewAdapter adapter = new CustomStaffHomeworkControlCLRViewAdapter( aList , getContext());

                    // Each fetch builds a new adapter that replaces any earlier one.
                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));

                } catch (JSONException e) {
                    // On a parse failure only the stack trace is printed, and the list keeps its
                    // earlier adapter, if any.
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());

    }

    /**
     * Returns true once the whole deadline day at pos has passed. Setting the hour to 24 makes the
     * lenient Calendar roll over to midnight at the start of the next day. So a deadline dated the
     * 5th stays on time all through the 5th and counts as late from 00:00 on the 6th. pos must be
     * within the bounds of dates.
     */
    public boolean isLate(int pos)
    {
        // Writes a debug line tagged "pos" only for the first row.
        if(pos == 0)
            Log.d("pos", pos+"");
        // today is read before cal is reused for the deadline, because setTime replaces the
        // calendar's value.
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        cal.setTime(dates[pos]);
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        Date tempDeadlineDate = cal.getTime();
        return tempDeadlineDate.before(today);
    }

}
