/*
 * Fills ListView rows with time, course and teacher values from a list of string maps, using the
 * view-holder pattern. getView inflates the layout given to the constructor only when no recycled
 * row is offered. It then stores a TimetablePlaceHolder holding the three TextViews in the row's
 * tag, and on later calls reads that tag back instead of searching the view tree again.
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

public class CustomTimetableListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

    public CustomTimetableListViewAdapter(Context context, int layoutResourceId,
                                          List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    static class TimetablePlaceHolder {
        TextView time;
        TextView courseName;
        TextView teacherName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TimetablePlaceHolder holder = null;

        if (row == null) {
            // The context must be an Activity, because any other Context fails this cast when the
            // first row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TimetablePlaceHolder();
            holder.time = (TextView) row
                    .findViewById(R.id.durationTextView);
            holder.courseName = (TextView) row
                    .findViewById(R.id.courseTextView);
            holder.teacherName = (TextView) row
                    .findViewById(R.id.teacherTextView);

            row.setTag(holder);
        } else {
            // A recycled row here always carries a TimetablePlaceHolder, since every row this
            // adapter inflates is tagged before it is returned.
            holder = (TimetablePlaceHolder) row.getTag();
        }

        // Text is read from the map at this position on every call, so a reused row always shows
        // the current row's values.
        holder.time.setText(aList.get(position).get("time"));
        holder.courseName.setText(aList.get(position).get("course"));
        holder.teacherName.setText(aList.get(position).get("teacher"));

        return row;
    }
}
