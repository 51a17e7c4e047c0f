/*
 * Renders payment records into list rows, each string map giving six texts: "descript", "term",
 * "gotsum", "debt", "date" and "maliextra". Values are shown exactly as stored, without parsing or
 * formatting. The constructor's layout is inflated only when no recycled row is offered. A holder
 * stored in the row's tag keeps the looked-up text views for reuse.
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

public class CustomPaymentListViewAdapter extends ArrayAdapter<HashMap<String, String>>{
    public Context context;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    int layoutResourceId;

    /**
     * The context must be an Activity, because getView casts it to reach its layout inflater.
     */
    public CustomPaymentListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList){
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PaymentPlaceHolder placeHolder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            placeHolder = new PaymentPlaceHolder();
            // The view ids do not follow the field names: the term goes into classText, and
            // "maliextra" into maliTextView. The RecyclerView payment holder uses the same
            // mapping.
            placeHolder.termText     = (TextView) row.findViewById(R.id.classText);
            placeHolder.grupExText   = (TextView) row.findViewById(R.id.maliTextView);
            placeHolder.dateText     = (TextView) row.findViewById(R.id.startDateText);
            placeHolder.debtText     = (TextView) row.findViewById(R.id.debtTextView);
            placeHolder.gotsumText   = (TextView) row.findViewById(R.id.gotsumTextView);
            placeHolder.descriptText = (TextView) row.findViewById(R.id.descriptTextView);

            row.setTag(placeHolder);
        } else {
            placeHolder = (PaymentPlaceHolder) row.getTag();
        }

        // All six texts are set on every bind, so a recycled row shows nothing left over from its
        // previous record.
        placeHolder.descriptText.setText(aList.get(position).get("descript"));
        placeHolder.termText.setText(aList.get(position).get("term"));
        placeHolder.gotsumText.setText(aList.get(position).get("gotsum"));
        placeHolder.debtText.setText(aList.get(position).get("debt"));
        placeHolder.dateText.setText(aList.get(position).get("date"));
        placeHolder.grupExText.setText(aList.get(position).get("maliextra"));

        return row;
    }

    /**
     * Holds the six text views of one inflated row so later binds skip findViewById.
     */
    static class PaymentPlaceHolder {
        TextView descriptText, termText, dateText;
        TextView gotsumText, debtText, grupExText;
    }
}
