/*
 * Shows one course's written scores per RecyclerView row: a term label, the course name, six score
 * TextViews and a circle image chosen by term. The constructor stores the list and context and
 * loads tf from the asset font. Each WrittenNotesHolder created later looks up its views once and
 * applies tf to its eight TextViews. onBindViewHolder fills them from the row's map, picks the
 * circle drawable from "donem", then calls setAnimation.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomWrittenNotesRViewAdapter extends ViewHolderAnimator<CustomWrittenNotesRViewAdapter.WrittenNotesHolder> {

    public CustomWrittenNotesRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        super(context);
        this.aList = aList;
        this.context = context;
        // tf is set after super(context) returns, replacing any value assigned there. Holders are
        // built only later in onCreateViewHolder, so every TextView gets this font.
        tf = Typeface.createFromAsset(context.getAssets(),
                "open_sans_light.ttf");
    }

    List<HashMap<String, String>> aList;

    /**
     * Inner rather than static so it reads this adapter's tf. The circle is an ImageView, so it is
     * the one view that is not given the font.
     */
    class WrittenNotesHolder extends RecyclerView.ViewHolder {

        TextView donemLabel, courseName, score1, score2, score3, score4, score5, score6;
        ImageView circle;

        public WrittenNotesHolder(View itemView) {
            super(itemView);

            courseName = itemView.findViewById(R.id.courseName);
            score1 = itemView.findViewById(R.id.score1);
            score2 = itemView.findViewById(R.id.score2);
            score3 = itemView.findViewById(R.id.score3);
            score4 = itemView.findViewById(R.id.score4);
            score5 = itemView.findViewById(R.id.score5);
            score6 = itemView.findViewById(R.id.score6);
            circle = itemView.findViewById(R.id.greenCircle);
            donemLabel = itemView.findViewById(R.id.donemLabel);

            courseName.setTypeface(tf);
            donemLabel.setTypeface(tf);
            score1.setTypeface(tf);
            score2.setTypeface(tf);
            score3.setTypeface(tf);
            score4.setTypeface(tf);
            score5.setTypeface(tf);
            score6.setTypeface(tf);
        }
    }

    @Override
    public WrittenNotesHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Infate the custom layout
        View eventView = LayoutInflater.from(context)
                .inflate(R.layout.written_notes_placeholder2, parent, false);
        // Return a new holder instance
        WrittenNotesHolder writtenNotesHolder = new WrittenNotesHolder(eventView);
        return writtenNotesHolder;
    }

    @Override
    public void onBindViewHolder(WrittenNotesHolder holder, int position) {

        // The label is the "donem" value, then a dot, then the R.string.donem text, so "2" becomes
        // "2." followed by that string.
        holder.donemLabel.setText(aList.get(position).get("donem") + "." + context.getString(R.string.donem));
        holder.courseName.setText(aList.get(position).get("course"));
        holder.score1.setText(aList.get(position).get("score1"));
        holder.score2.setText(aList.get(position).get("score2"));
        holder.score3.setText(aList.get(position).get("score3"));
        holder.score4.setText(aList.get(position).get("score4"));
        holder.score5.setText(aList.get(position).get("score5"));
        holder.score6.setText(aList.get(position).get("score6"));

        // Every map must hold "donem", because a null value would throw at equalsIgnoreCase below.
        String donem = (aList.get(position).get("donem"));
        // Only the value "1" selects circle1event; any other value falls through to circle2.
        if (donem.equalsIgnoreCase("1")) {
            holder.circle.setImageDrawable(context.getResources().getDrawable(R.drawable.circle1event));
        } else {
            holder.circle.setImageDrawable(context.getResources().getDrawable(R.drawable.circle2));
        }

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {

        return aList.size();
    }
}
