/*
 * Binds a list of string maps to RecyclerView rows built from the activity_box layout, putting
 * each map's "note" and "date" into two text views. The context, the tf typeface and setAnimation
 * come from the ViewHolderAnimator base. Each bind ends by passing the row's view and position to
 * setAnimation.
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

import java.util.HashMap;
import java.util.List;

public class CustomActivityRViewAdapter extends ViewHolderAnimator<CustomActivityRViewAdapter.ActivityHolder> {
    List<HashMap<String, String>> aList;

    public CustomActivityRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public CustomActivityRViewAdapter.ActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_box, parent, false);
        return new CustomActivityRViewAdapter.ActivityHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomActivityRViewAdapter.ActivityHolder holder, int position) {
        holder.noteTextView.setText(aList.get(position).get("note"));
        holder.dateTextView.setText(aList.get(position).get("date"));
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // The count reads the live list size, so rows added to or removed from aList appear only
        // after the adapter is notified of the change.
        return aList.size();
    }

    class ActivityHolder extends RecyclerView.ViewHolder {
        boolean isread;
        TextView dateTextView;
        TextView noteTextView;

        public ActivityHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.startDateText);
            noteTextView = itemView.findViewById(R.id.noteTextView);
            // Only the note view gets the inherited tf typeface; the date view keeps the font from
            // the layout.
            noteTextView.setTypeface(tf);
        }
    }
}
