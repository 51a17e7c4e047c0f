/*
 * Binds records, one string map per row, to RecyclerView rows from the etude_placeholder layout.
 * Six values ("branch", "date", "subject", "teacher", "saat", "derslik") go straight into text
 * views, while "drm" becomes a status label. The inflater comes from the parent's context. The
 * string lookups, the tf typeface and setAnimation, which ends each bind, come from the
 * ViewHolderAnimator base.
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

public class CustomEtudeRViewAdapter extends ViewHolderAnimator<CustomEtudeRViewAdapter.EtudePlaceholder> {
    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomEtudeRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
    }

    @Override
    public CustomEtudeRViewAdapter.EtudePlaceholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the RecyclerView's own context, whereas the status strings are
        // read through the base class's context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.etude_placeholder, parent, false);
        return new CustomEtudeRViewAdapter.EtudePlaceholder(view);
    }

    @Override
    public void onBindViewHolder(CustomEtudeRViewAdapter.EtudePlaceholder holder, int position) {
        holder.branchTextView.setText(aList.get(position).get("branch"));
        holder.dateTextView.setText(aList.get(position).get("date"));
        holder.subjectTextView.setText(aList.get(position).get(("subject")));
        holder.teacherNS.setText(aList.get(position).get("teacher"));
        holder.saatTextView.setText(aList.get(position).get("saat"));
        holder.derslikTextView.setText(aList.get(position).get("derslik"));
        String drm;
        // Each map needs a "drm" entry, since switching on a null String throws
        // NullPointerException. "0" gives not_controlled, "1" gives stud_absent, and every other
        // code, such as "2", gives done_etude_tab.
        switch (aList.get(position).get("drm")) {
            case "0":
                drm = context.getString(R.string.not_controlled);
                break;
            case "1":
                drm = context.getString(R.string.stud_absent);
                break;
            default:
                drm = context.getString(R.string.done_etude_tab);
                break;
        }
        holder.drmTextView.setText(drm);
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    class EtudePlaceholder extends RecyclerView.ViewHolder {
        TextView branchTextView;
        TextView dateTextView;
        TextView subjectTextView;
        TextView teacherNS;
        TextView saatTextView;
        TextView drmTextView;
        TextView derslikTextView;

        public EtudePlaceholder(View itemView) {
            super(itemView);
            branchTextView = itemView.findViewById(R.id.branchTextView);
            dateTextView = itemView.findViewById(R.id.startDateText);
            subjectTextView = itemView.findViewById(R.id.subjectTextView);
            teacherNS = itemView.findViewById(R.id.teacherTextView);
            saatTextView = itemView.findViewById(R.id.saatTextView);
            drmTextView = itemView.findViewById(R.id.drmTextView);
            derslikTextView = itemView.findViewById(R.id.derslikTextView);

            // Only the branch, date, subject and derslik views get the tf typeface; the teacher,
            // saat and status views keep the font set by the layout.
            branchTextView.setTypeface(tf);
            dateTextView.setTypeface(tf);
            subjectTextView.setTypeface(tf);
            derslikTextView.setTypeface(tf);
        }
    }
}
