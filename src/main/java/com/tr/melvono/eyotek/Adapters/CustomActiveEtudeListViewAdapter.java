/*
 * Turns each study-session map into a row. The string values under "branch", "date", "subject",
 * "teacher" and "saat" fill five TextViews. Rows use a view holder: a newly inflated row finds its
 * views once and stores them as its tag, and a recycled row reads them back from the tag. The
 * context must be an Activity, because the inflater is taken from it.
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

public class CustomActiveEtudeListViewAdapter extends ArrayAdapter<HashMap<String, String>> {

    public Context context;
    int layoutResourceId;
    /**
     * This initial list is always replaced in the constructor by the same list object that is
     * given to the ArrayAdapter superclass.
     */
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

    public CustomActiveEtudeListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> modelMessage) {
        super(context, layoutResourceId, modelMessage);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = modelMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EtudePlaceHolder etudePlaceHolder = null;
        if (row == null) {
            // Throws ClassCastException if the adapter was built with a context that is not an
            // Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            etudePlaceHolder = new EtudePlaceHolder();
            etudePlaceHolder.branchTextView = (TextView) row.findViewById(R.id.branchTextView);
            etudePlaceHolder.dateTextView = (TextView) row.findViewById(R.id.startDateText);
            etudePlaceHolder.subjectTextView = (TextView) row.findViewById(R.id.subjectTextView);
            etudePlaceHolder.teacherNS = (TextView) row.findViewById(R.id.teacherTextView);
            etudePlaceHolder.saatTextView = (TextView) row.findViewById(R.id.saatTextView);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            row.setTag(etudePlaceHolder);
        } else {
            etudePlaceHolder = (EtudePlaceHolder) row.getTag();
        }

        // A missing key yields null, which TextView shows as empty text.
        etudePlaceHolder.branchTextView.setText(aList.get(position).get("branch"));
        etudePlaceHolder.dateTextView.setText(aList.get(position).get("date"));
        etudePlaceHolder.subjectTextView.setText(aList.get(position).get("subject"));
        etudePlaceHolder.teacherNS.setText(aList.get(position).get("teacher"));
        etudePlaceHolder.saatTextView.setText(aList.get(position).get("saat"));

        return row;
    }

    /**
     * Caches the row's TextViews so that binding a recycled row needs no view lookups.
     */
    static class EtudePlaceHolder {
        TextView dateTextView;
        TextView branchTextView;
        TextView subjectTextView;
        boolean isread;
        TextView teacherNS;
        TextView saatTextView;
    }
}
