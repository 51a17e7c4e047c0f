/*
 * Fills ListView rows for written exams with branch, date, description and time values from a list
 * of string maps, using the view-holder pattern. getView inflates the constructor's layout only
 * when no recycled row is offered. It keeps the four TextViews in an ExamPlaceHolder stored as the
 * row's tag, and reads that tag back when a row is reused.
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

public class CustomWrittenExamListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

    public CustomWrittenExamListViewAdapter(Context context, int layoutResourceId,
                                            List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    static class ExamPlaceHolder {
        TextView branch;
        TextView date;
        TextView description;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ExamPlaceHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast fails when the first row is inflated.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ExamPlaceHolder();
            holder.branch = (TextView) row
                    .findViewById(R.id.classText);
            holder.date = (TextView) row
                    .findViewById(R.id.startDateText);
            holder.time = (TextView) row.findViewById(R.id.durationTextView);
            holder.description = (TextView) row
                    .findViewById(R.id.subjectTextView);

            row.setTag(holder);
        } else {
            // Rows inflated above are always tagged with an ExamPlaceHolder before being returned,
            // so a recycled row can be cast back safely within this adapter.
            holder = (ExamPlaceHolder) row.getTag();
        }

        holder.branch.setText(aList.get(position).get("branch"));
        holder.date.setText(aList.get(position).get("date"));
        // The description comes from the key "descript", so maps must use that exact spelling or
        // the view gets null.
        holder.description.setText(aList.get(position).get("descript"));
        holder.time.setText(aList.get(position).get("time"));

        return row;
    }
}
