/*
 * Shows written exam rows in a RecyclerView from a list of string maps with the keys "branch",
 * "date", "descript" and "time". onCreateViewHolder inflates writtenexam_placeholder into an
 * ExamHolder, which finds the four TextViews once and applies tf from ViewHolderAnimator.
 * onBindViewHolder then fills the views for a position and passes the row to setAnimation.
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

public class CustomWrittenExamRViewAdapter extends ViewHolderAnimator<CustomWrittenExamRViewAdapter.ExamHolder> {

    /**
     * Inner rather than static so it can read tf from the enclosing adapter, and it is built only
     * in onCreateViewHolder.
     */
    class ExamHolder extends RecyclerView.ViewHolder {


        TextView branch, date, time, description;

        public ExamHolder(View itemView) {
            super(itemView);

            branch = itemView.findViewById(R.id.classText);
            date = itemView.findViewById(R.id.startDateText);
            time = itemView.findViewById(R.id.durationTextView);
            description = itemView.findViewById(R.id.subjectTextView);

            branch.setTypeface(tf);
            date.setTypeface(tf);
            time.setTypeface(tf);
            description.setTypeface(tf);
        }
    }

    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomWrittenExamRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Infate the custom layout
        View courseView = LayoutInflater.from(context)
                .inflate(R.layout.writtenexam_placeholder, parent, false);
        // Return a new holder instance
        ExamHolder examHolder = new ExamHolder(courseView);
        return examHolder;
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, final int position) {

        holder.branch.setText(aList.get(position).get("branch"));
        holder.date.setText(aList.get(position).get("date"));
        // Reads the key "descript", not "description", so producers of these maps must use that
        // spelling.
        holder.description.setText(aList.get(position).get("descript"));
        holder.time.setText(aList.get(position).get("time"));

        // Each bind passes the row's view and its position to setAnimation from the base class.
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {

        return aList.size();
    }
}
