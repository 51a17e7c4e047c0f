/*
 * Turns each homework map into a row of six TextViews, filled from "branch", "givendate",
 * "subject", "description", "condate" and "drm". It uses the same view-holder scheme as the other
 * list adapters, and the context must be an Activity to provide the inflater. A "drm" value of "0"
 * is shown as a fixed Turkish label instead of the raw value.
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

public class CustomActiveHomeworkListViewAdapter extends ArrayAdapter<HashMap<String, String>> {

    public Context context;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

    public CustomActiveHomeworkListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> modelMessage) {
        super(context, layoutResourceId, modelMessage);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = modelMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HomeworkPlaceHolder homeworkPlaceHolder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            homeworkPlaceHolder = new HomeworkPlaceHolder();
            homeworkPlaceHolder.branchTextView = (TextView) row.findViewById(R.id.branchTextView);
            homeworkPlaceHolder.givenDateTextView = (TextView) row.findViewById(R.id.startDateText);
            homeworkPlaceHolder.subjectTextView = (TextView) row.findViewById(R.id.subjectTextView);
            homeworkPlaceHolder.desTextView = (TextView) row.findViewById(R.id.messageTextView);
            homeworkPlaceHolder.controlDateTextView = (TextView) row.findViewById(R.id.conDateTextView);
            homeworkPlaceHolder.drmTextView = (TextView) row.findViewById(R.id.drmTextView);
            row.setTag(homeworkPlaceHolder);
            // The padding is in raw pixels, not dp. It is set only when a row is inflated, and
            // recycled rows keep it.
            row.setPadding(10, 10, 10, 10);
        } else {
            homeworkPlaceHolder = (HomeworkPlaceHolder) row.getTag();
        }


        homeworkPlaceHolder.branchTextView.setText(aList.get(position).get("branch"));
        homeworkPlaceHolder.givenDateTextView.setText(aList.get(position).get("givendate"));
        homeworkPlaceHolder.subjectTextView.setText(aList.get(position).get("subject"));
        homeworkPlaceHolder.desTextView.setText(aList.get(position).get("description"));
        homeworkPlaceHolder.controlDateTextView.setText(aList.get(position).get("condate"));
        // The raw value is set first and then overwritten only for "0". A value of "1" shows as
        // "1", while "0" shows the label. Writing the literal first in equals means a missing key
        // does not throw.
        homeworkPlaceHolder.drmTextView.setText(aList.get(position).get("drm"));
        if ("0".equals(aList.get(position).get("drm")))
            homeworkPlaceHolder.drmTextView.setText("Kontrol Edilmedi");

        return row;
    }


    /**
     * Holds the looked-up TextViews of one homework row, kept as the row's tag.
     */
    static class HomeworkPlaceHolder {
        TextView givenDateTextView;
        TextView branchTextView;
        TextView subjectTextView;
        boolean isread;
        TextView desTextView;
        TextView controlDateTextView;
        TextView drmTextView;
    }

}
