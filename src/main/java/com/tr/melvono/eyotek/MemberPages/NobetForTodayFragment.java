/*
 * Shows the signed-in staff user's duty entries for today as a list of time and classroom pairs.
 * onCreateView inflates a shared recycler layout and immediately calls fetchData. fetchData builds
 * a GET URL from the static CollapsingToolbarDemo.user and the current weekday, then runs the
 * request on an AsyncTask. onPostExecute passes the response through ConstantValues.checkForError,
 * parses it as a JSON array and fills the parallel nobets and times arrays. The inner adapter
 * reads those arrays by position, so it is attached only after both are set.
 */
package com.tr.melvono.eyotek.MemberPages;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class NobetForTodayFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView rv;
    ProgressBar progressBar;
    TextView headerText;

    /**
     * Parallel arrays filled from the "Derslik" and "Saat" fields of each JSON element; index i of
     * both describes one row, and they stay null until the first successful response.
     */
    String[] nobets, times;

    public NobetForTodayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NobetForTodayFragment.
     */
    public static NobetForTodayFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments Bundle so they survive when the system recreates
        // the fragment through the empty constructor, and onCreate reads them back.
        NobetForTodayFragment fragment = new NobetForTodayFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recycler_view, container, false);

        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);

        // Hidden until the request starts; onPreExecute shows it and onPostExecute hides it again.
        progressBar.setVisibility(View.GONE);


        fetchData();

        return view;
    }

    public void fetchData()
    {


        Calendar calender = Calendar.getInstance();

        StringBuilder uri = new StringBuilder();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one sends Sunday as
        // 0; on a Wednesday, 4 - 1 sends 3. The user's number and password go out as query
        // parameters.
        uri.append("http://").append(CollapsingToolbarDemo.user.getServer()).append("/api/Staff/GetTodaysNobet?")
                .append("userNo=").append(CollapsingToolbarDemo.user.getUserNo()).append("&")
                .append("userKey=").append(CollapsingToolbarDemo.user.getPassword()).append("&")
                .append("weekday=").append(calender.get(Calendar.DAY_OF_WEEK) - 1).append("&")
                .append("sezon=").append(CollapsingToolbarDemo.user.getSezon());




        new AsyncTask<String, Void,String>()
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... uri){

                // Runs off the main thread; uri[0] is the single string passed to execute.
                return ConstantValues.fetchDataFromUri(uri[0]);
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The request can finish after the fragment is detached, and then getContext would
                // be null and getString would throw.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);

                String res = ConstantValues.checkForError(s, getContext());
                try {

                    JSONArray jsonArray = new JSONArray(res);

                    JsonParserLocal jsonParser = new JsonParserLocal(jsonArray);
                    nobets = jsonParser.jsonParserJsonarrayToArray("Derslik");
                    times = jsonParser.jsonParserJsonarrayToArray("Saat");

                    // An empty result still gets an adapter below, so the list shows no rows and
                    // the header says why.
                    if(times.length == 0)
                    {
                        headerText.setVisibility(View.VISIBLE);
                        headerText.setText(getString(R.string.no_any_data));
                    }
                    else
                    {
                        headerText.setVisibility(View.GONE);
                    }

                    CustomNobetTodayRVAdapter adapter = new CustomNobetTodayRVAdapter(getContext());
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    rv.setAdapter(adapter);

                } catch (JSONException e) {
                    // On a parse failure only the stack trace is printed and no new adapter is
                    // set, so the list keeps whatever it showed before.
                    e.printStackTrace();
                }

            }
        }.execute( uri.toString());

    }

    /**
     * Reads the enclosing fragment's nobets and times fields directly, so each row shows whatever
     * those fields hold when it is bound; setAnimation comes from ViewHolderAnimator.
     */
    public class CustomNobetTodayRVAdapter extends ViewHolderAnimator<CustomNobetTodayRVAdapter.NobetViewholder>
    {
        Context context;
        public CustomNobetTodayRVAdapter(Context context)
        {
            super(context);
            this.context = context;
        }

        @Override
        public NobetViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NobetViewholder(LayoutInflater.from(context).inflate(R.layout.nobet_today_view_holder, parent, false));
        }

        @Override
        public void onBindViewHolder(NobetViewholder holder, int position) {
            // Both arrays use the same position, so nobets must have at least as many entries as
            // times, whose length sets the item count.
            holder.timeTextView.setText(times[position]);
            holder.nobetTextView.setText(nobets[position]);

            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return times.length;
        }

        public class NobetViewholder extends RecyclerView.ViewHolder
        {
            TextView timeTextView, nobetTextView;
            public NobetViewholder(View item) {
                super(item);
                timeTextView = (TextView)item.findViewById(R.id.timeTextView);
                nobetTextView = (TextView)item.findViewById(R.id.nobetTextView);
            }
        }
    }
}
