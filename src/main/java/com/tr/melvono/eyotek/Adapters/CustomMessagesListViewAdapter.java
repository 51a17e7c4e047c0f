/*
 * Shows messages in a list, one row per string map with "from", "date", "subject" and "message"
 * texts. Unread messages are marked: the row gets the divider colour as background and a bold
 * sender and subject. Read ones get a white background and normal type. Rows are inflated from the
 * constructor's layout only when no recycled view is offered, and their child views are cached in
 * a holder kept as the row's tag.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomMessagesListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    int layoutResourceId ;

    public CustomMessagesListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.aList = aList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EventPlaceHolder placeHolder = null;

        if (row == null) {
            // The context must be an Activity for this cast to reach its layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            placeHolder = new EventPlaceHolder();
            placeHolder.fromTextView = (TextView) row.findViewById(R.id.fromTextView);
            placeHolder.dateTextView = (TextView) row.findViewById(R.id.startDateText);
            placeHolder.messageTextView = (TextView) row.findViewById(R.id.messageTextView);
            placeHolder.subjectTextView = (TextView) row.findViewById(R.id.subjectTextView);

            row.setTag(placeHolder);

            // Padding is applied only when a row is first inflated; recycled rows keep it from
            // then on.
            row.setPadding(10,10,10,10);
        } else {
            placeHolder = (EventPlaceHolder) row.getTag();
        }

        placeHolder.fromTextView.setText(aList.get(position).get("from"));
        placeHolder.dateTextView.setText(aList.get(position).get("date"));
        placeHolder.messageTextView.setText(aList.get(position).get("message"));
        // Boolean.parseBoolean yields true only for "true" in any letter case. "1", "yes", a
        // missing key (null) or any other text all count as unread.
        placeHolder.isread = Boolean.parseBoolean(aList.get(position).get("isread"));
        placeHolder.subjectTextView.setText(aList.get(position).get("subject"));

        // Both branches reset the background and both typefaces, since a recycled row may still
        // carry the opposite state from the message it showed before.
        if (!placeHolder.isread){
            row.setBackgroundResource(R.color.divider);
            placeHolder.fromTextView.setTypeface(null, Typeface.BOLD);
            placeHolder.subjectTextView.setTypeface(null, Typeface.BOLD);
        }
        else {
            row.setBackgroundResource(R.color.white);
            placeHolder.fromTextView.setTypeface(null, Typeface.NORMAL);
            placeHolder.subjectTextView.setTypeface(null, Typeface.NORMAL);
        }


        return row;
    }

    /**
     * The isread flag is rewritten on every bind, so it reflects only the message the row
     * currently shows.
     */
    static class EventPlaceHolder {
        TextView fromTextView, dateTextView, messageTextView, subjectTextView;
        boolean isread;
    }
}
