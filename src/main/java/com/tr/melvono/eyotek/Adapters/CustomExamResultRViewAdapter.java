/*
 * Shows per-course exam result rows with the counts of questions, correct, incorrect and blank
 * answers plus an exact figure, and opens an analysis screen when a row is tapped. The list of
 * string maps is held as given. onBindViewHolder copies six values into the holder's views,
 * attaches the click listener and finally calls setAnimation for the row.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.Exam.ExamDetail.ExamAnalyse.ExamAnalyseMain;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomExamResultRViewAdapter extends ViewHolderAnimator <CustomExamResultRViewAdapter.ExamResultHolder>{

  /**
   * Each map supplies its values under the keys name, number, correct, incorrect, blank and exact,
   * already formatted as strings.
   */
  private List<HashMap<String,String>> items;

  public CustomExamResultRViewAdapter(List<HashMap<String, String>> items, Context context) {

    super(context);
    this.items = items;
  }

  @Override
  public ExamResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View examResultHolder = LayoutInflater.from(context).inflate(R.layout.exam_result_layout,parent,false);
    return new ExamResultHolder(examResultHolder);
  }

  @Override
  public void onBindViewHolder(ExamResultHolder holder, final int position) {


    holder.courseName.setText(items.get(position).get("name"));
    holder.numberText.setText(items.get(position).get("number"));
    holder.correctText.setText(items.get(position).get("correct"));
    holder.incorrectText.setText(items.get(position).get("incorrect"));
    holder.blankText.setText(items.get(position).get("blank"));
    holder.exactText.setText(items.get(position).get("exact"));

    // Unlike the exam list, no row data is sent here. The analysis screen receives only the row
    // index, as an int extra named position; for example, a tap on the third row sends 2.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(context , ExamAnalyseMain.class);
        intent.putExtra("position",position);
        // The slide transition after startActivity casts context to Activity, so this adapter also
        // needs an Activity context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


      }
    });

    setAnimation(holder.itemView,position);

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class ExamResultHolder extends RecyclerView.ViewHolder {
    TextView courseName ;
    TextView numberText;
    TextView correctText;
    TextView incorrectText;
    TextView blankText;
    TextView exactText;


    public ExamResultHolder(View itemView) {
      super(itemView);
      courseName = itemView.findViewById(R.id.courseName);
      numberText = itemView.findViewById(R.id.numberText);
      correctText = itemView.findViewById(R.id.correctText);
      incorrectText = itemView.findViewById(R.id.incorrectText);
      blankText = itemView.findViewById(R.id.blankText);
      exactText = itemView.findViewById(R.id.exactText);

      courseName.setTypeface(tf);
      numberText.setTypeface(tf);
      correctText.setTypeface(tf);
      incorrectText.setTypeface(tf);
      blankText.setTypeface(tf);
      exactText.setTypeface(tf);
    }
  }
}
