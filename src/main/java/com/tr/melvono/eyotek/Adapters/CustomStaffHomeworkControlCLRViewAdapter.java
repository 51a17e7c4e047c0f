/*
 * Binds homework entries to animated RecyclerView rows, tinting all five texts with the entry's
 * own "color" value. Tapping a row opens the staff student list screen for that entry, passing its
 * position and several map values as intent extras and playing a slide transition. The base class
 * supplies setAnimation, called once at the end of each bind.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.Homework.staffHwCntrl.StaffHomeworkControlStudListActivity;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomStaffHomeworkControlCLRViewAdapter extends ViewHolderAnimator<CustomStaffHomeworkControlCLRViewAdapter.HWControlViewHolder> {

    /**
     * Used to start the student list screen; it must be an Activity, because the click handler
     * casts it.
     */
    private Context context;
    public List<HashMap<String,String>> list;

    ColorStateList oldColors ;

    @Override
    public HWControlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one.
        HWControlViewHolder hwControlViewHolder = new HWControlViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_control_hw_placeholder, parent, false));

        return hwControlViewHolder;
    }

    public CustomStaffHomeworkControlCLRViewAdapter(List<HashMap<String,String>> aList, Context context) {
        super(context);
        this.context = context;
        this.list = aList;
    }

    @Override
    public void onBindViewHolder(final HWControlViewHolder holder, final int position) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws for a missing
        // or malformed value, so every map needs a valid "color".
        String colorCode = list.get(position).get("color");
        holder.snfText.setTextColor(Color.parseColor(colorCode));
        holder.givenDateText.setTextColor(Color.parseColor(colorCode));
        holder.deadlineDateText.setTextColor(Color.parseColor(colorCode));
        holder.subjectText.setTextColor(Color.parseColor(colorCode));
        holder.descriptText.setTextColor(Color.parseColor(colorCode));

        holder.snfText.setText(list.get(position).get("snftanim"));
        holder.givenDateText.setText(list.get(position).get("givendate"));
        holder.deadlineDateText.setText(list.get(position).get("deadline"));
        holder.subjectText.setText(list.get(position).get("subject"));
        holder.descriptText.setText(list.get(position).get("description"));


        // The listener captures the bound position and is replaced on every bind, so a recycled
        // row opens the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StaffHomeworkControlStudListActivity.class);
                // The "id" extra is the row's position in this list, not a value taken from the
                // map.
                intent.putExtra("id", position);
                intent.putExtra("snfkod", list.get(position).get("snfkod"));
                intent.putExtra("odevkod", list.get(position).get("odevkod"));
                intent.putExtra("subject", list.get(position).get("subject"));
                intent.putExtra("snf", list.get(position).get("snf"));
                Log.d("hwColor ", list.get(position).get("color"));
                // The "isFirst" string is sent as an int under the key "ilk", so "1" gives 1.
                // Integer.parseInt throws on a missing or non-numeric value.
                intent.putExtra("ilk", Integer.parseInt(list.get(position).get("isFirst")));
                Activity activity = (Activity) context;
                activity.startActivity(intent);
                // Called right after startActivity so the slide transition applies to this launch.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return false;
            }
        });
        setAnimation(holder.itemView,position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Ids differ from field names: "snftanim" goes to classText, the given date to startDateText,
     * and the deadline to durationTextView.
     */
    class HWControlViewHolder extends RecyclerView.ViewHolder {
        TextView snfText,givenDateText,deadlineDateText,subjectText,descriptText;

        public HWControlViewHolder(View item) {
            super(item);
            snfText          = (TextView) item.findViewById(R.id.classText);
            givenDateText    = (TextView) item.findViewById(R.id.startDateText);
            deadlineDateText = (TextView) item.findViewById(R.id.durationTextView);
            subjectText      = (TextView) item.findViewById(R.id.subjectTextView);
            descriptText     = (TextView) item.findViewById(R.id.descriptText);
        }
    }
}
