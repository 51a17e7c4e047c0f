/*
 * Shows homework entries taken from the JSON text in StaffHomeworkControlActivity.res as a list,
 * and lets the user change an entry's deadline on the server with a long press. onCreateView calls
 * fillRV, which parses the JSON off the UI thread into parallel arrays. Its onPostExecute then
 * builds the sorted class-code list and calls fillAdapter, which turns the arrays into one string
 * map per row for the adapter. The activity's shared calendar button opens selectClassDialog,
 * which refills the list for a single snfKod. A long press runs a permission request, then a date
 * picker, then updateHWDeadline; the row position is carried between these steps in longClickPos.
 */
package com.tr.melvono.eyotek.Homework.staffHwCntrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;
import com.tr.melvono.eyotek.vbs.userClasses.ConstantValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment page whose int argument under "id" becomes fragmentId; a value of 1 limits the list to
 * homework that isLate reports as late, and any other value shows every row.
 */
public class StaffHWControlFragment extends Fragment {


    private RecyclerView rv;
    private static final String idHeader = "id";
    private int fragmentId;
    /**
     * Starts empty so that onPostExecute and fillAdapter see zero rows, rather than a null array,
     * when parsing fails. fillAdapter reads every parallel array at the same index i, bounded by
     * snfKods.length, so each array needs at least that many entries.
     */
    private String[] snfKods = new String[0];
    private String[] subjectNames;
    private Date[] givenDates, deadlineDates, uDates;
    private String[] odevKods;
    private int[] dersNos, branchs, drms;
    private String[] snfTanims;
    private int[] snfs;
    private String[] descriptions;
    /**
     * Starts empty, so the class dialog lists nothing if it is opened before the first parse
     * finishes.
     */
    private String[] uniqueOfsnfKods = new String[0];
    /**
     * This one pattern both formats the displayed deadline and parses it back in showDatePicker,
     * so the two always agree on the layout of the text.
     */
    final SimpleDateFormat formatterForPlaceHolder = new SimpleDateFormat("dd.MM.yyyy");
    private List<HashMap<String, String>> list;
    private TextView headerText;
    private ProgressBar progressBar;
    private NumberPicker nPicker;
    public Date deadLine;


    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private CustomStaffHomeworkControlCLRViewAdapter customStaffHomeworkControlCLRViewAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * The id is stored in the arguments bundle and read back in onCreate, so it survives the
     * fragment being recreated from its arguments.
     */
    public static StaffHWControlFragment newInstance(int id) {
        StaffHWControlFragment fragment = new StaffHWControlFragment();
        Bundle args = new Bundle();
        args.putInt(idHeader, id);
        fragment.setArguments(args);
        return fragment;
    }

    public StaffHWControlFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fragmentId keeps its default of 0, which means no late-only filtering.
        if (getArguments() != null) {
            fragmentId = getArguments().getInt(idHeader);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // fillRV only starts a background task, so the view is returned at once with the progress
        // bar showing and the rows arrive later.
        try {
            fillRV("");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Each time this page becomes visible it takes over the activity's static calendar button, so
     * a click always acts on the page that was shown most recently.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StaffHomeworkControlActivity.fabCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectClassDialog();
                }
            });
        }
    }


    /**
     * Offers the deduplicated class codes as a single-choice list; a choice closes the dialog and
     * rebuilds the rows for that code only.
     */
    public void selectClassDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, uniqueOfsnfKods);

        alertDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("selectedItem ", uniqueOfsnfKods[which]);
                dialog.dismiss();
                fillAdapter(uniqueOfsnfKods[which]);
            }
        }).show();
    }

    /**
     * Work is split across threads: doInBackground only writes the array fields, and onPostExecute
     * reads them on the UI thread after the parse is done.
     */
    public void fillRV(String value) throws JSONException {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d("fillRV", "onPreExecute");
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // If the text is not a JSON array, the exception is caught and the arrays keep
                    // their earlier values, so on a first load onPostExecute sees an empty snfKods
                    // and shows the no-data header.
                    JSONArray jsonArray = new JSONArray(StaffHomeworkControlActivity.res);
                    JsonParserLocal jsonParserLocal = new JsonParserLocal(jsonArray);

                    odevKods = jsonParserLocal.jsonParserJsonarrayToArray("odevKod");
                    dersNos = jsonParserLocal.jsonParserToIntArray("dersNo");
                    givenDates = jsonParserLocal.jsonParserJsonarrayToDateArray("v_date");
                    deadlineDates = jsonParserLocal.jsonParserJsonarrayToDateArray("k_date");
                    uDates = jsonParserLocal.jsonParserJsonarrayToDateArray("u_date");
                    subjectNames = jsonParserLocal.jsonParserJsonarrayToArray("subjectName");
                    branchs = jsonParserLocal.jsonParserToIntArray("branch");
                    snfs = jsonParserLocal.jsonParserToIntArray("snf");
                    descriptions = jsonParserLocal.jsonParserJsonarrayToArray("description");
                    snfKods = jsonParserLocal.jsonParserJsonarrayToArray("snfKod");
                    drms = jsonParserLocal.jsonParserToIntArray("drm");
                    snfTanims = jsonParserLocal.jsonParserJsonarrayToArray("snfTanim");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                // A HashSet drops duplicate codes, and the sort then fixes its undefined order;
                // for example {"B","A","B"} becomes {"A","B"}.
                Set<String> set = new HashSet<String>(Arrays.asList(snfKods));
                uniqueOfsnfKods = set.toArray(new String[set.size()]);
                Arrays.sort(uniqueOfsnfKods);
                // The header is used only for the no-data message and is hidden whenever at least
                // one row was parsed.
                if (snfKods.length == 0) {
                    headerText.setText(getString(R.string.no_any_data));
                } else {
                    headerText.setVisibility(View.GONE);
                }
                // The first fill has no class filter.
                fillAdapter("");

            }
        }.execute();

    }


    /**
     * Rows with a positive drm whose uDates year is after 1990 are never late. Otherwise setting
     * HOUR_OF_DAY to 24 on the lenient default Calendar rolls over to midnight at the end of the
     * deadline day, so a row counts as late only once that whole day has passed. Seconds and
     * milliseconds from the stored deadline are not cleared.
     */
    public boolean isLate(int pos) {

        if (pos == 0) {
            Log.d("pos", "" + pos);
        }

        boolean isPassed = false;
        Calendar cal=Calendar.getInstance();
        Date today=cal.getTime();
        cal.setTime(uDates[pos]);
        // Homework already updated with a positive drm value is never late
        if(cal.get(Calendar.YEAR) > 1990 && drms[pos] > 0) {
            isPassed = false;
        } else {

            // This branch is also taken when the uDates year is 1990 or earlier, whatever drm
            // holds, so lateness then depends on the deadline alone.
            cal.setTime( deadlineDates[pos]);
            cal.set(Calendar.HOUR_OF_DAY, 24);
            cal.set(Calendar.MINUTE, 0);
            Date tempDeadlineDate=cal.getTime();


            if(tempDeadlineDate.before(today)) {
                isPassed = true;
            }
        }
        return isPassed;
    }


    /**
     * Returns true only when the uDates year is 1990 or earlier; the if branch is empty, so any
     * later year leaves the result false.
     */
    public boolean isFirst(int pos) {
        boolean isFirst = false;
        Calendar cal=Calendar.getInstance();
        cal.setTime(uDates[pos]);
        if(cal.get(Calendar.YEAR)>1990) {

        }else {
            isFirst=true;
        }
        return isFirst;

    }
    /**
     * Rebuilds the row list from scratch, walking the arrays from the last index to the first, so
     * rows appear in reverse JSON order. An empty value means no class filter. Every call creates
     * a new adapter and layout manager.
     */
    public void fillAdapter(String value) {
        list = new ArrayList<HashMap<String, String>>();
        if (value.length() == 0) {
            for (int i = snfKods.length - 1; i >= 0; i--) {

                // On the late-only page, rows that are not late are skipped before any map is
                // built.
                if (fragmentId == 1 && !isLate(i))
                    continue;
                else {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("snfkod", snfKods[i]);
                    hm.put("givendate", formatterForPlaceHolder.format(givenDates[i]));
                    hm.put("deadline", formatterForPlaceHolder.format(deadlineDates[i]));
                    hm.put("subject", subjectNames[i]);
                    hm.put("description", descriptions[i]);
                    hm.put("odevkod", odevKods[i]);
                    hm.put("snf", snfs[i] + "");
                    hm.put("snftanim", snfTanims[i]);
                    // Color choice: a late row gets "#ff8b87" and any other row gets "#808080",
                    // but a row where isFirst is false is overridden with "#2196F3". For example,
                    // late with isFirst true gives "#ff8b87", and late with isFirst false gives
                    // "#2196F3".
                    String redOrBlack = "#808080";
                    if(isLate(i)){
                        redOrBlack="#ff8b87";
                    }
                    String highlightColor=redOrBlack;
                    if(!isFirst(i)){
                        highlightColor="#2196F3";
                    }
                    hm.put("color", highlightColor);
                    // Maps hold only strings, so the flag is stored as "1" or "0"; the click
                    // handler parses it back into the int extra "ilk".
                    hm.put("isFirst", isFirst(i)? 1+"":0+"");
                    list.add(hm);
                }

            }

        } else {
            for (int i = snfKods.length - 1; i >= 0; i--) {
                // The class match ignores case and is tested before the late-only check; the rest
                // of this branch builds the same map as the unfiltered branch.
                if (snfKods[i].equalsIgnoreCase(value)) {
                    if (fragmentId == 1 && !isLate(i))
                        continue;
                    else {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("snfkod", snfKods[i]);
                        hm.put("givendate", formatterForPlaceHolder.format(givenDates[i]));
                        hm.put("deadline", formatterForPlaceHolder.format(deadlineDates[i]));
                        hm.put("subject", subjectNames[i]);
                        hm.put("description", descriptions[i]);
                        hm.put("odevkod", odevKods[i]);
                        hm.put("snf", snfs[i] + "");
                        hm.put("snftanim", snfTanims[i]);
                        String redOrBlack = "#808080";
                        if(isLate(i)){
                            redOrBlack="#ff8b87";
                        }
                        String highlightColor=redOrBlack;
                        if(!isFirst(i)){
                            highlightColor="#2196F3";
                        }
                        hm.put("color", highlightColor);
                        hm.put("isFirst",isFirst(i)?1+"":0+"");
                        list.add(hm);
                    }
                }
            }
        }
        CustomStaffHomeworkControlCLRViewAdapter customStaffHomeworkControlCLRViewAdapter =
                new CustomStaffHomeworkControlCLRViewAdapter(list, getContext());
        Log.d("HwControlList ", "" + list.size());

        rv.setAdapter(customStaffHomeworkControlCLRViewAdapter);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each row is a map with the keys snfkod, givendate, deadline, subject, description, odevkod,
     * snf, snftanim, color and isFirst, all filled by fillAdapter.
     */
    public class CustomStaffHomeworkControlCLRViewAdapter extends
            ViewHolderAnimator<CustomStaffHomeworkControlCLRViewAdapter.HWControlViewHolder> {
        private Context context;
        public List<HashMap<String, String>> list;
        /**
         * Row index kept from a long press until the date callback, because DatePickerDialog's
         * listener receives no position.
         */
        int longClickPos;
        ColorStateList oldColors;

        public CustomStaffHomeworkControlCLRViewAdapter(List<HashMap<String, String>> list, Context context) {
            super(context);
            this.context = context;
            this.list = list;

        }

        class HWControlViewHolder extends RecyclerView.ViewHolder {
            TextView snfText, givenDateText, deadlineDateText, subjectText, descriptText;

            public HWControlViewHolder(View itemView) {
                super(itemView);

                snfText = (TextView) itemView.findViewById(R.id.classText);
                givenDateText = (TextView) itemView.findViewById(R.id.startDateText);
                deadlineDateText = (TextView) itemView.findViewById(R.id.durationTextView);
                subjectText = (TextView) itemView.findViewById(R.id.subjectTextView);
                descriptText = (TextView) itemView.findViewById(R.id.descriptText);
            }

        }

        @Override
        public HWControlViewHolder onCreateViewHolder(ViewGroup parent, int xViewType) {
            return new HWControlViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.staff_control_hw_placeholder, parent, false));
        }

        /**
         * The row's stored color string goes to all five texts through Color.parseColor, which
         * accepts the "#RRGGBB" values set in fillAdapter. The class text shows snftanim, while
         * snfkod is only passed on to the next screen.
         */
        @Override
        public void onBindViewHolder(final HWControlViewHolder holder, final int position) {
            String colorCode = list.get(position).get("color");
            holder.snfText.setTextColor(Color.parseColor(colorCode));
            holder.givenDateText.setTextColor(Color.parseColor(colorCode));
            holder.deadlineDateText.setTextColor(Color.parseColor(colorCode));
            holder.subjectText.setTextColor(Color.parseColor(colorCode));
            holder.descriptText.setTextColor(Color.parseColor(colorCode));
            holder.snfText.setText(list.get(position).get("snftanim"));
            holder.givenDateText.setText(list.get(position).get("givendate"));
            holder.deadlineDateText.setText(list.get(position).get("deadline"));
            holder.subjectText.setText(list.get(position).get("subject"));
            holder.descriptText.setText(list.get(position).get("description"));
            // Opens the student list for this homework. "id" is the position in this filtered
            // list, not an index into the parsed arrays. The context is cast to Activity, so the
            // adapter must be built with an Activity context, as fillAdapter does through
            // getContext.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, StaffHomeworkControlStudListActivity.class);
                    intent.putExtra("id", position);
                    intent.putExtra("snfkod", list.get(position).get("snfkod"));
                    intent.putExtra("odevkod", list.get(position).get("odevkod"));
                    intent.putExtra("subject", list.get(position).get("subject"));
                    intent.putExtra("snf", list.get(position).get("snf"));
                    Log.d("hwColor ", list.get(position).get("color"));
                    intent.putExtra("ilk", Integer.parseInt(list.get(position).get("isFirst")));
                    Activity activity = (Activity) context;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            });
            // Returning true consumes the long press, so no click is also fired for the same
            // touch.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        Log.d("PositionNumber",""+position);
                        defineYetkiForHWUpdate(position);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });

            setAnimation(holder.itemView, position);


        }


        /**
         * Does nothing when staffUser is null. Otherwise it sends the user's credentials and yetki
         * to the permission endpoint and reads the reply as an integer. A value above 0 records
         * the row and opens the date picker; anything else shows the permission-denied toast.
         */
        public void defineYetkiForHWUpdate(final int position) throws ExecutionException, InterruptedException {

            if (StaffHomeworkControlActivity.staffUser != null) {

                StringBuilder uriDecodeYetki = new StringBuilder();
                uriDecodeYetki.append("http://").append(StaffHomeworkControlActivity.user.getServer())
                        .append("/api/Staff/DecodeHomeworkEditPermission?")
                        .append("userNo=").append(StaffHomeworkControlActivity.user.getUserNo())
                        .append("&userKey=").append(StaffHomeworkControlActivity.user.getPassword())
                        .append("&yetki=").append(StaffHomeworkControlActivity.staffUser.getYetki());
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressBar.setVisibility(View.VISIBLE);

                    }

                    @Override
                    protected String doInBackground(String... strings) {

                        // The network fetch runs on the background thread; the progress bar is
                        // shown before it and hidden in onPostExecute.
                        return ConstantValues.fetchDataFromUri(strings[0]);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.d("StaffYetki ", s);
                        progressBar.setVisibility(View.GONE);

                        if(Integer.parseInt(s)>0){
                            try {
                                // Must be set before showDatePicker, because both it and the later
                                // updateHWDeadline read the row through longClickPos.
                                longClickPos=position;
                                showDatePicker();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }else{
                            Toast.makeText(context,getString(R.string.hw_permission_denied),Toast.LENGTH_SHORT).show();
                        }

                    }
                }.execute(uriDecodeYetki.toString());

            }

        }


        /**
         * The picker reports a zero-based month, which Calendar.set also expects, so only the log
         * adds 1. The new Date keeps the current time of day, but only its date part is sent to
         * the server.
         */
        DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Log.d("DatePicker", String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                updateHWDeadline(cal.getTime());
            }
        };

        /**
         * Preselects the row's current deadline by parsing its displayed text back into a Date,
         * then passing year, zero-based month and day as fragment arguments. The chosen date comes
         * back through ondate.
         */
        private void showDatePicker() throws ParseException {
            DatePickerFragment date = new DatePickerFragment();
            /**
             * Set up the homework's current deadline in the dialog
             */
            Calendar calender = Calendar.getInstance();
            Date deadlineDate = formatterForPlaceHolder.parse(list.get(longClickPos).get("deadline"));
            calender.setTime(deadlineDate);
            Bundle args = new Bundle();
            args.putInt("year", calender.get(Calendar.YEAR));
            args.putInt("month", calender.get(Calendar.MONTH));
            args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
            date.setArguments(args);
            /**
             * Set Call back to capture selected date
             */
            date.setCallBack(ondate);
            date.show(getFragmentManager(), "Date Picker");
        }


        /**
         * Sends the row's odevkod, the new date as yyyy-MM-dd and the user's sezon. On success
         * only the row map's deadline text is replaced and that row is rebound. The parallel
         * arrays and the row's color are not recomputed, so lateness stays as it was at the last
         * fill.
         */
        public void updateHWDeadline(final Date deadline){
            SimpleDateFormat formatterForPost=new SimpleDateFormat("yyyy-MM-dd");

            StringBuilder uriUpdateHW = new StringBuilder();
            uriUpdateHW.append("http://").append(StaffHomeworkControlActivity.user.getServer())
                    .append("/api/Staff/UpdateHWDeadlineService?")
                    .append("userNo=").append(StaffHomeworkControlActivity.user.getUserNo())
                    .append("&userKey=").append(StaffHomeworkControlActivity.user.getPassword())
                    .append("&odevKod=").append(list.get(longClickPos).get("odevkod"))
                    .append("&dateStr=").append(formatterForPost.format(deadline))
                    .append("&sezon=").append(StaffHomeworkControlActivity.user.getSezon());

            new AsyncTask<String,Void,String>(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... strings) {
                    return ConstantValues.fetchDataFromUri(strings[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    progressBar.setVisibility(View.GONE);
                    String toastMessage;
                    // s is parsed only when ConstantValues.checkForError returns a string equal to
                    // s; any other return counts as 0, which means failure. For example, a reply
                    // of "1" returned unchanged gives 1, which means success.
                    int checkResult=s.equals(ConstantValues.checkForError(s, context))?Integer.parseInt(s):0;
                    if(checkResult>0){
                        list.get(longClickPos).put("deadline",formatterForPlaceHolder.format(deadline));
                        notifyItemChanged(longClickPos);
                        toastMessage=getString(R.string.hw_update_successful)+" "+formatterForPlaceHolder.format(deadline);
                    }else{
                        toastMessage=getString(R.string.hw_update_unsuccessful);
                    }
                    Toast.makeText(context,toastMessage, Toast.LENGTH_SHORT).show();
                }
            }.execute(uriUpdateHW.toString());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
