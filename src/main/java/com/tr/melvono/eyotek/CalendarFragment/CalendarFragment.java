/*
 * Lists the local calendar events of the signed-in account for one month of the current year. It
 * rereads eventTable every time the fragment resumes, so rows added by AddEventActivity appear on
 * return. Two shared formats tie the classes together: dbFormatter is the stored form and
 * formatter is the on-screen and input form. toScreen converts from one to the other for each row
 * handed to CustomEventsRViewAdapter.
 */
package com.tr.melvono.eyotek.CalendarFragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.Adapters.CustomEventsRViewAdapter;
import com.tr.melvono.eyotek.FlexibleSpaceViewPager.CollapsingToolbarDemo;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DBclasses.localUsersDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen's first tab: the account's events of the month the home screen shows (currentMonth),
 * kept in the device's local database and added with AddEventActivity.
 */
public class CalendarFragment extends Fragment {

    /**
     * The stored form. Its fixed-width year-month prefix is what the month query compares.
     */
    static final SimpleDateFormat dbFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The display and input form; AddEventActivity also uses it to parse what the user typed.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private RecyclerView rv;
    private TextView headerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view, container, false);
        rv = (RecyclerView) view.findViewById(R.id.rv);
        headerText = (TextView) view.findViewById(R.id.headerText);
        // Rows are read synchronously from the local database in onResume, so this fragment never
        // shows the progress bar.
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<HashMap<String, String>> events = new ArrayList<>();
        // Builds the yyyy-MM key that is compared with substr(startdate, 1, 7). For example,
        // currentMonth 3 yields the suffix "-03", zero-padded to match the stored form. The year
        // is always the device's current year.
        String month = String.format("%04d-%02d", Calendar.getInstance().get(Calendar.YEAR), CollapsingToolbarDemo.currentMonth);
        localUsersDB localDB = new localUsersDB(getContext());
        // Filtering by userno and usertype means each account on the device sees only its own
        // events. ORDER BY on the text column is chronological because the stored form runs from
        // year down to seconds with fixed widths.
        Cursor cursor = localDB.getReadableDatabase().rawQuery("SELECT * FROM eventTable WHERE userno=? AND usertype=? "
                        + "AND substr(startdate, 1, 7)=? ORDER BY startdate",
                new String[]{String.valueOf(CollapsingToolbarDemo.user.getUserNo()), CollapsingToolbarDemo.user.getUserType(), month});
        while (cursor.moveToNext()) {
            HashMap<String, String> event = new HashMap<>();
            event.put("start", toScreen(cursor.getString(cursor.getColumnIndex("startdate"))));
            event.put("end", toScreen(cursor.getString(cursor.getColumnIndex("enddate"))));
            event.put("title", cursor.getString(cursor.getColumnIndex("title")));
            event.put("description", cursor.getString(cursor.getColumnIndex("description")));
            events.add(event);
        }
        cursor.close();
        localDB.close();
        // The header shows only when no row matched. The adapter is replaced either way, so each
        // resume shows a fresh list.
        headerText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        headerText.setText(R.string.no_any_data);
        rv.setAdapter(new CustomEventsRViewAdapter(events));
    }

    /**
     * Converts a stored date to display form. A value that does not parse as yyyy-MM-dd HH:mm:ss
     * is shown unchanged rather than failing the whole list.
     */
    private static String toScreen(String dbDate) {
        try {
            return formatter.format(dbFormatter.parse(dbDate));
        } catch (ParseException e) {
            return dbDate;
        }
    }
}
