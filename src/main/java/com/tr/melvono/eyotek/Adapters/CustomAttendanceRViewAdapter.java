/*
 * Binds attendance records, each a map of strings, to RecyclerView rows from the attendance_box
 * layout. onBindViewHolder copies "branch" and "date" directly. It turns the "drm" code into a
 * localized status label, then hands the row to the inherited setAnimation. Each holder is built
 * once per inflated view: it looks up the three text views and applies the base class's tf
 * typeface to all of them.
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

public class CustomAttendanceRViewAdapter extends ViewHolderAnimator<CustomAttendanceRViewAdapter.AttendanceHolder> {
    private List<HashMap<String, String>> aList;

    public CustomAttendanceRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public CustomAttendanceRViewAdapter.AttendanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_box, parent, false);
        return new CustomAttendanceRViewAdapter.AttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomAttendanceRViewAdapter.AttendanceHolder holder, int position) {
        holder.branchTextView.setText(aList.get(position).get("branch"));
        holder.dateTextView.setText(aList.get(position).get("date"));
        String drm;
        // Switching on a null String throws NullPointerException, so every map needs a "drm"
        // entry. The mapping is "0" to not_controlled, "1" to absent_attend, "2" to late_attend
        // and "4" to raporlu. Any other code, for example "3" or "5", falls through to
        // leave_attend.
        switch (aList.get(position).get("drm")) {
            case "0":
                drm = context.getString(R.string.not_controlled);
                break;
            case "1":
                drm = context.getString(R.string.absent_attend);
                break;
            case "2":
                drm = context.getString(R.string.late_attend);
                break;
            case "4":
                drm = context.getString(R.string.raporlu);
                break;
            default:
                drm = context.getString(R.string.leave_attend);
                break;
        }
        holder.drmTextView.setText(drm);
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    class AttendanceHolder extends RecyclerView.ViewHolder {
        TextView branchTextView;
        TextView dateTextView;
        TextView drmTextView;

        public AttendanceHolder(View itemView) {
            super(itemView);
            branchTextView = itemView.findViewById(R.id.branchTextView);
            dateTextView = itemView.findViewById(R.id.startDateText);
            drmTextView = itemView.findViewById(R.id.drmTextView);
            branchTextView.setTypeface(tf);
            dateTextView.setTypeface(tf);
            drmTextView.setTypeface(tf);
        }
    }
}
