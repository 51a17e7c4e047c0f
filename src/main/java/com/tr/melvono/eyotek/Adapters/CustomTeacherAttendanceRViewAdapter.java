/*
 * Shows a teacher's lessons as animated RecyclerView rows with the "hour", "snftxt" and "course"
 * texts. Tapping a row opens the attendance class list for that lesson with a slide transition.
 * The context used for inflating and launching, and the setAnimation call, come from the base
 * class. The list given to the constructor is read on every bind and sized for getItemCount.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.Attendance.AttendanceClassListActivity;
import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomTeacherAttendanceRViewAdapter extends ViewHolderAnimator<CustomTeacherAttendanceRViewAdapter.AttendanceClass>{

    private List<HashMap<String,String>> aList;

    public CustomTeacherAttendanceRViewAdapter(List<HashMap<String,String>> aList,Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public AttendanceClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_class,parent,false);
        AttendanceClass attendanceClass = new AttendanceClass(view);
        return attendanceClass;
    }

    @Override
    public void onBindViewHolder(final AttendanceClass holder, final int position) {
        holder.hour.setText(aList.get(position).get("hour"));
        holder.snf.setText(aList.get(position).get("snftxt"));
        holder.course.setText(aList.get(position).get("course"));
        // An "isfin" of exactly "1" gives the class text a fixed colour. Any other value copies
        // the course text's colours, which binding never changes, so a recycled row loses the
        // highlight. A missing "isfin" key throws here, as equals is called on null.
        if (aList.get(position).get("isfin").equals("1"))
            holder.snf.setTextColor(Color.parseColor("#ff8b87"));
        else
            holder.snf.setTextColor(holder.course.getTextColors());

        // Replaced on every bind so the captured position matches the row's current lesson.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AttendanceClassListActivity.class);
                // The lesson "id" must be numeric, since it is sent as an int; "isfin" is passed
                // on unchanged as a string.
                intent.putExtra("id", Integer.parseInt(aList.get(position).get("id")));
                intent.putExtra("isfin", aList.get(position).get("isfin"));
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        setAnimation(holder.itemView,position);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    /**
     * Looks up the hour, class and course texts once per inflated row.
     */
    public class AttendanceClass extends RecyclerView.ViewHolder {
        TextView hour,snf,course;
        public AttendanceClass(View itemView) {
            super(itemView);
            hour = (TextView) itemView.findViewById(R.id.hourText);
            snf = (TextView) itemView.findViewById(R.id.classText);
            course = (TextView) itemView.findViewById(R.id.courseText);
        }
    }
}
