/*
 * Shows one pager page listing the etude hours that staff have on a single day, and lets the user
 * open the absence screen for one of those hours. onCreate turns the "date" argument into day and
 * a short display string. onCreateView wires the arrow buttons to the pager held statically by
 * EtudeStaffAbsentMain and then calls dataFetchPut. That method requests the day's hours in the
 * background, stores the reply as parallel arrays, and attaches CustomEtudeHoursRV, which reads
 * those arrays by row position. When the page becomes visible, setUserVisibleHint rebinds the
 * shared search button of EtudeStaffAbsentMain to an hour dialog built for this page's day.
 */
package com.tr.melvono.eyotek.Etude.EtudeStaff;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class EtudeStaffPagerFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View view;
    private ImageButton leftButton, rightButton;
    public RecyclerView rv;
    public ProgressBar progressBar;
    public TextView headerText;

    /**
     * Parallel arrays filled together in onPostExecute. Index i of each array describes the same
     * row, and hours.length sets the adapter's item count, so all six arrays must have equal
     * length.
     */
    private int[] hourNos, parts, etudeCounts;
    private String[] hours, subjects,dersliks;
    /**
     * Starts as the raw "date" argument and is replaced by its month-abbreviation-and-day form
     * once parsing succeeds.
     */
    public String dayStr;
    /**
     * Stays null if the arguments are missing or the "date" text does not parse as yyyy-MM-dd.
     */
    public Date day;
    /**
     * Holds the 1-based index of the item picked in the search dialog.
     */
    private int saat;

    private TextView dateTextView;
    /**
     * Parses the incoming date and formats it again for the request URL and the intent extra, so
     * both use the same yyyy-MM-dd text.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    final SimpleDateFormat formatter2 = new SimpleDateFormat("MMM-dd");
    final SimpleDateFormat formatterForPost = new SimpleDateFormat("yyyy-MM-dd");;
    StringBuilder uri;


    /**
     * Only param1 and param2 are put in the bundle here, but onCreate also reads a "date" key, so
     * callers must add "date" to the arguments themselves.
     */
    public static EtudeStaffPagerFragment newInstance(String param1, String param2) {
        EtudeStaffPagerFragment fragment = new EtudeStaffPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EtudeStaffPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            // Read in the same block as the param arguments, so a fragment built with no arguments
            // skips all date setup.
            dayStr = getArguments().getString("date");
            try {
                day = formatter.parse(dayStr);
                // The parsed day is kept for requests and intents, and dayStr now holds only the
                // display text shown in dateTextView.
                dayStr = formatter2.format(day);
                Log.d("Day ", day.toString() + "  " + formatter.format(day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_staff_etude, container, false);
        leftButton = (ImageButton) view.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static pager of EtudeStaffAbsentMain, so that activity must have set
                // mViewPager before either arrow can be tapped.
                EtudeStaffAbsentMain.mViewPager.setCurrentItem(EtudeStaffAbsentMain.mViewPager.getCurrentItem() - 1);
            }
        });


        rightButton = (ImageButton) view.findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EtudeStaffAbsentMain.mViewPager.setCurrentItem(EtudeStaffAbsentMain.mViewPager.getCurrentItem() + 1);
            }
        });





        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);

        dateTextView = (TextView) view.findViewById(R.id.startDateText);
        dateTextView.setText(dayStr);

        // Runs on every view creation, so recreating this page's view sends the request again and
        // replaces the arrays.
        dataFetchPut();
        return view;
    }

    public void dataFetchPut() {
        //-----Method to use AsyncTask to fetch data
        StringBuilder uri = new StringBuilder();
        // Query values are appended as they are, with no encoding. The date gets a fixed
        // "T00:00:00Z" suffix, so the server always receives midnight UTC of the page's day.
        uri.append("http://")
                .append(EtudeStaffAbsentMain.user.getServer())
                .append("/api/Staff/GetHoursInEtude2?")
                .append("userNo=").append(EtudeStaffAbsentMain.user.getUserNo())
                .append("&userKey=").append(EtudeStaffAbsentMain.user.getPassword())
                .append("&sezon=").append(EtudeStaffAbsentMain.user.getSezon())
                .append("&subeKod=").append(EtudeStaffAbsentMain.user.getSube())
                .append("&date=").append(formatter.format(day)).append("T00:00:00Z");

        // onPreExecute shows the spinner, doInBackground fetches the single URL passed to execute,
        // and onPostExecute parses and binds on the UI thread.
        new AsyncTask<String, Void, String>() {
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
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // The raw reply goes through ConstantValues.checkForError, and only the string
                // that call returns is parsed.
                res = ConstantValues.checkForError(res, getContext());

                try {
                    // If the text is not a JSON array, the catch only prints the error, so the
                    // spinner stays visible and no adapter is attached.
                    JSONArray jsonArray = new JSONArray(res);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    hourNos = jsonParserLocal.jsonParserToIntArray("SaatNo");
                    hours = jsonParserLocal.jsonParserJsonarrayToArray("Saat");
                    etudeCounts = jsonParserLocal.jsonParserToIntArray("Sayi");
                    subjects = jsonParserLocal.jsonParserJsonarrayToArray("Konu");
                    parts = jsonParserLocal.jsonParserToIntArray("Part");
                    dersliks= jsonParserLocal.jsonParserJsonarrayToArray("derslik");

                    // With zero hours the header shows the no-data title, yet an empty adapter is
                    // still attached below it.
                    if (hours.length == 0) {
                        headerText.setText(EtudeStaffAbsentMain.headerNoDataTitle);
                    } else {
                        headerText.setVisibility(View.GONE);
                    }

                    // A new layout manager and adapter are created on each fetch, so the list
                    // always reflects the latest arrays.
                    rv.setLayoutManager(new LinearLayoutManager(getContext()));
                    CustomEtudeHoursRV customEtudeHoursRV = new CustomEtudeHoursRV(getContext());
                    rv.setAdapter(customEtudeHoursRV);

                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(uri.toString());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the visible page rebinds the shared button, so it always acts on the day of the
        // page currently on screen.
        if (isVisibleToUser) {
            EtudeStaffAbsentMain.fabSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing happens until EtudeStaffAbsentMain has loaded its hour list.
                    if (EtudeStaffAbsentMain.hours == null) return;
                    Calendar c = Calendar.getInstance();
                    c.setTime(day);
                    // Calendar numbers Sunday as 1 and Saturday as 7, so the first branch below
                    // covers weekends.
                    int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

                    // Weekends use the second half of the hour list, weekdays the first half
                    final String[] hours;
                    if (dayOfWeek == 7 || dayOfWeek == 1) {
                        // Example: with 14 hours a weekend copies indices 7–13 and a weekday
                        // copies 0–6. With 15 hours both halves have 7 entries, so the last entry
                        // is never offered.
                        hours = new String[EtudeStaffAbsentMain.hours.length / 2];
                        System.arraycopy(EtudeStaffAbsentMain.hours, EtudeStaffAbsentMain.hours.length / 2, hours, 0, hours.length);
                    } else {
                        hours = new String[EtudeStaffAbsentMain.hours.length / 2];
                        System.arraycopy(EtudeStaffAbsentMain.hours, 0, hours, 0, hours.length);
                    }

                    // Hour selection
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.hour));
                    builder.setItems(hours, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The stored value is 1-based, so tapping the first listed hour gives
                            // 1.
                            saat = i + 1;
                        }
                    });

                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Reads the fragment's arrays directly, so it must only be created after onPostExecute has
     * filled them.
     */
    class CustomEtudeHoursRV extends ViewHolderAnimator<CustomEtudeHoursRV.EtudeHoursHolder> {
        public CustomEtudeHoursRV(Context context) {
            super(context);
        }

        @Override
        public EtudeHoursHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EtudeHoursHolder(LayoutInflater.from(context).inflate(R.layout.staff_etud_group_placeholder, parent, false));
        }

        @Override
        public void onBindViewHolder(EtudeHoursHolder holder, final int position) {
            holder.hourText.setText(hours[position]);
            holder.numberText.setText("" + etudeCounts[position]);
            // Shows a 1-based row counter, separate from the server's hour number.
            holder.counterText.setText(String.valueOf(position + 1));
            holder.subjectText.setText(subjects[position]);
            holder.derslikTextView.setText(dersliks[position]);
            // A part of 0 is shown as "40" and any other part value as "20".
            holder.durationTextView.setText(parts[position] == 0?"40":"20");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getContext(), EtudeAbsentActivity.class);
                    intent.putExtra("date", formatter.format(day));
                    // Passes the server's hour number for this row, not its list position.
                    intent.putExtra("time", hourNos[position]);
                    intent.putExtra("part", parts[position]);
                    context.startActivity(intent);

                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                }
            });

            // Applies the base class's per-position animation each time a row is bound.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return hours.length;
        }

        class EtudeHoursHolder extends RecyclerView.ViewHolder {
            TextView counterText, numberText, hourText, subjectText,derslikTextView,durationTextView;

            public EtudeHoursHolder(View itemView) {
                super(itemView);
                counterText = (TextView) itemView.findViewById(R.id.counterText);
                numberText = (TextView) itemView.findViewById(R.id.numberText);
                hourText = (TextView) itemView.findViewById(R.id.timeText);
                subjectText = (TextView) itemView.findViewById(R.id.subjectText);
                derslikTextView=(TextView)itemView.findViewById(R.id.derslikTextView);
                durationTextView=(TextView)itemView.findViewById(R.id.durationTextView);
            }
        }
    }
}
