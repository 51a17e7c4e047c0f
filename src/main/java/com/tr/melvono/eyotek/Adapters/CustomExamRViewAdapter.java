/*
 * Lists exams as rows of name, date and description, and opens the detail screen for the exam that
 * a tapped row stands for. Each bind fills the three text views from the row's map, installs a
 * fresh click listener and then passes the row to setAnimation.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.Exam.ExamDetail.ExamDetailMain;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomExamRViewAdapter extends ViewHolderAnimator<CustomExamRViewAdapter.ExamHolder> {

  /**
   * Rows are read by the keys examname, date, description and code. The code value is used only
   * when the row is tapped.
   */
  List<HashMap<String, String>> items;

  public CustomExamRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.items = items;
  }

  @Override
  public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View exameHolder = LayoutInflater.from(context).inflate(R.layout.exam_placeholder, parent, false);
    return new ExamHolder(exameHolder);
  }

  @Override
  public void onBindViewHolder(ExamHolder holder, final int position) {

    holder.examName.setText(items.get(position).get("examname"));
    holder.date.setText(items.get(position).get("date"));
    holder.descript.setText(items.get(position).get("description"));

    // The listener captures the bound position and sends that row's code value as the name_code
    // extra. Setting it on every bind replaces any listener left on a recycled holder from a
    // previous row.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("ExamClick ", "onClick");
        Log.d("OnPosClick ", " " + items.get(position).get("code"));
        Intent intent = new Intent(context, ExamDetailMain.class);
        intent.putExtra("name_code",items.get(position).get("code"));
        // The slide transition that follows casts context to Activity, so the adapter must be
        // constructed with an Activity context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

      }
    });


    setAnimation(holder.itemView, position);

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class ExamHolder extends RecyclerView.ViewHolder {

    TextView examName ;
    TextView date ;
    TextView descript;


    public ExamHolder(View itemView) {
      super(itemView);
      examName = itemView.findViewById(R.id.examName);
      date = itemView.findViewById(R.id.date);
      descript = itemView.findViewById(R.id.descript);

      examName.setTypeface(tf);
      date.setTypeface(tf);
      descript.setTypeface(tf);
    }
  }



}
