/*
 * Fills ListView rows from a list of string maps, showing each map's "note" and "date" values in a
 * row layout the caller picks. getView reuses a recycled row when the ListView hands one in. It
 * keeps the row's looked-up text views in a holder stored as the row's tag, so the view lookups
 * run only when a row is first inflated.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomActivityListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomActivityListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ActivityPlaceHolder activityPlaceHolder;
        if (row == null) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity, or the first new row throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            activityPlaceHolder = new ActivityPlaceHolder();
            activityPlaceHolder.dateTextView = row.findViewById(R.id.startDateText);
            activityPlaceHolder.noteTextView = row.findViewById(R.id.noteTextView);
            row.setTag(activityPlaceHolder);
        } else {
            activityPlaceHolder = (ActivityPlaceHolder) row.getTag();
        }
        // A map without a "note" or "date" entry gives null from get, and that null is what
        // reaches setText.
        activityPlaceHolder.noteTextView.setText(aList.get(position).get("note"));
        activityPlaceHolder.dateTextView.setText(aList.get(position).get("date"));
        return row;
    }

    static class ActivityPlaceHolder {
        boolean isread;
        TextView dateTextView;
        TextView noteTextView;
    }
}
