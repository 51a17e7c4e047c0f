/*
 * Shows attendance rows in a ListView, one string map per row, writing its "branch", "date" and
 * "drm" values unchanged into a layout the caller picks. A new row is inflated and its three text
 * views are cached in a holder set as the row's tag. A recycled row reuses that holder, so only
 * the text is rewritten for each position.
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

public class CustomAttendanceListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomAttendanceListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        AttendancePlaceHolder attendancePlaceHolder;
        if (row == null) {
            // The inflater is taken through a cast to Activity, so the context passed in must be
            // an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            attendancePlaceHolder = new AttendancePlaceHolder();
            attendancePlaceHolder.branchTextView = row.findViewById(R.id.branchTextView);
            attendancePlaceHolder.dateTextView = row.findViewById(R.id.startDateText);
            attendancePlaceHolder.drmTextView = row.findViewById(R.id.drmTextView);
            row.setTag(attendancePlaceHolder);
        } else {
            // A recycled row is expected to carry the holder set above; a row tagged with anything
            // else would fail this cast.
            attendancePlaceHolder = (AttendancePlaceHolder) row.getTag();
        }
        attendancePlaceHolder.branchTextView.setText(aList.get(position).get("branch"));
        attendancePlaceHolder.dateTextView.setText(aList.get(position).get("date"));
        // The "drm" code is shown raw here, while CustomAttendanceRViewAdapter turns the same
        // codes into localized labels.
        attendancePlaceHolder.drmTextView.setText(aList.get(position).get("drm"));
        return row;
    }

    static class AttendancePlaceHolder {
        boolean isread;
        TextView branchTextView;
        TextView dateTextView;
        TextView drmTextView;
    }
}
