/*
 * Binds string maps to RecyclerView rows from the exam_detail_layout layout. Each map supplies
 * "name" plus three orders and three averages ("classorder", "subeorder", "overallorder",
 * "classaverage", "subeaverage", "overallaverage"). The holder looks up the seven text views once
 * and gives all of them the inherited tf typeface. Each bind ends with the base class's
 * setAnimation for the row.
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

public class CustomExamNetDetailRViewAdapter extends ViewHolderAnimator<CustomExamNetDetailRViewAdapter.NetDetailHolder>{
    private List<HashMap<String, String>> aList;

    public CustomExamNetDetailRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public NetDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the context held by the ViewHolderAnimator base, not the
        // parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.exam_detail_layout, parent, false);
        return new CustomExamNetDetailRViewAdapter.NetDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(NetDetailHolder holder, int position) {
        // Values are shown exactly as stored, so any rounding or formatting of the orders and
        // averages must already be in the strings.
        holder.courseName.setText(aList.get(position).get("name"));
        holder.classOrder.setText(aList.get(position).get("classorder"));
        holder.subeOrder.setText(aList.get(position).get("subeorder"));
        holder.overallOrder.setText(aList.get(position).get("overallorder"));
        holder.classAverage.setText(aList.get(position).get("classaverage"));
        holder.subeAverage.setText(aList.get(position).get("subeaverage"));
        holder.overallAverage.setText(aList.get(position).get("overallaverage"));
        setAnimation(holder.itemView,position);
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so the adapter must be notified when aList changes
        // size.
        return aList.size();
    }

    class NetDetailHolder extends RecyclerView.ViewHolder
    {
        TextView courseName;
        TextView classOrder;
        TextView subeOrder;
        TextView overallOrder;
        TextView classAverage;
        TextView subeAverage;
        TextView overallAverage;

        public NetDetailHolder(View itemView) {
            super(itemView);

            courseName = itemView.findViewById(R.id.courseName);
            classOrder = itemView.findViewById(R.id.classOrder);
            // Five ids differ from the field names: subeOrder uses subeText, overallOrder uses
            // overallText, and the three averages use classAvText, subeAvText and overallAvText.
            subeOrder = itemView.findViewById(R.id.subeText);
            overallOrder = itemView.findViewById(R.id.overallText);
            classAverage = itemView.findViewById(R.id.classAvText);
            subeAverage = itemView.findViewById(R.id.subeAvText);
            overallAverage = itemView.findViewById(R.id.overallAvText);

            courseName.setTypeface(tf);
            classOrder.setTypeface(tf);
            subeOrder.setTypeface(tf);
            overallOrder.setTypeface(tf);
            classAverage.setTypeface(tf);
            subeAverage.setTypeface(tf);
            overallAverage.setTypeface(tf);
        }
    }
}
