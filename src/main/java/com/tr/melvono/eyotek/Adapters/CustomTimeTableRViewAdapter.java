/*
 * Shows timetable rows in a RecyclerView from a list of string maps keyed "time", "course" and
 * "teacher". onCreateViewHolder inflates timetable_placeholder2 and wraps it in a TimetableHolder,
 * which looks up four TextViews once and applies tf from ViewHolderAnimator to each.
 * onBindViewHolder then fills those views for a position and hands the row to setAnimation. The
 * "time" value is split across two TextViews at its first space.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomTimeTableRViewAdapter extends ViewHolderAnimator<CustomTimeTableRViewAdapter.TimetableHolder> {


    /**
     * Inner rather than static so it can read tf from the enclosing adapter. It is built only in
     * onCreateViewHolder, so each inflated row looks up its views once.
     */
    class TimetableHolder extends RecyclerView.ViewHolder {

        TextView time, time2;
        TextView courseName;
        TextView teacherName;

        public TimetableHolder(View itemView) {
            super(itemView);

            time = itemView.findViewById(R.id.durationTextView);
            time2 = itemView.findViewById(R.id.time2TextView);
            courseName = itemView.findViewById(R.id.courseTextView);
            teacherName = itemView.findViewById(R.id.teacherTextView);

            time.setTypeface(tf);
            time2.setTypeface(tf);
            courseName.setTypeface(tf);
            teacherName.setTypeface(tf);
        }
    }

    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomTimeTableRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public TimetableHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Infate the custom layout
        View courseView = LayoutInflater.from(context)
                .inflate(R.layout.timetable_placeholder2, parent, false);
        // Return a new holder instance
        TimetableHolder timetableHolder = new TimetableHolder(courseView);
        return timetableHolder;
    }

    @Override
    public void onBindViewHolder(TimetableHolder holder, final int position) {

        // Every map must hold a "time" key, because a missing key gives null and the indexOf call
        // below then throws.
        String s = aList.get(position).get("time");

        // Splits at the first space only, so "08:30 09:10" puts "08:30" in time and "09:10" in
        // time2. When there is no space, both views are left as they were.
        if (s.indexOf(' ') >= 0) {
            holder.time.setText(s.substring(0, s.indexOf(' ')));
            holder.time2.setText(s.substring(s.indexOf(' ') + 1));

        }

        holder.courseName.setText(aList.get(position).get("course"));
        holder.teacherName.setText(aList.get(position).get("teacher"));

        setAnimation(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        return aList.size();
    }
}
