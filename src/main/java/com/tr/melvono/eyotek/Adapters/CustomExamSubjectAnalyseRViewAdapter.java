/*
 * Shows a per-subject breakdown of an exam, each row holding the subject name, question count, and
 * correct, incorrect and blank counts. The adapter keeps the caller's list and inflates one row
 * layout per holder. On bind it copies five string values from the row's map and then calls
 * setAnimation. The rows are not clickable.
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

public class CustomExamSubjectAnalyseRViewAdapter extends ViewHolderAnimator<CustomExamSubjectAnalyseRViewAdapter.ExamSubjectAnalyseHolder> {



   /**
    * Each map must hold the keys subject, number, correct, incorrect and blank. getItemCount
    * reports the list's size, so the list should change only together with a notify call on the
    * adapter.
    */
   private List<HashMap<String,String>> items;

  public CustomExamSubjectAnalyseRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.items = items;
  }

  @Override
  public ExamSubjectAnalyseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.exam_subject_analyse,parent,false);


    return new ExamSubjectAnalyseHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ExamSubjectAnalyseHolder holder, final int position) {

    holder.blankText.setText(items.get(position).get("blank"));
    holder.incorrectText.setText(items.get(position).get("incorrect"));
    holder.correctText.setText(items.get(position).get("correct"));
    holder.subjectText.setText(items.get(position).get("subject"));
    holder.numberText.setText(items.get(position).get("number"));

    setAnimation(holder.itemView,position);

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class ExamSubjectAnalyseHolder extends RecyclerView.ViewHolder {

    TextView subjectText;
    TextView numberText ;
    TextView correctText ;
    TextView incorrectText ;
    TextView blankText ;




    /**
     * The five views are found once here and tf is applied to each, so binding only has to set
     * text.
     */
    public ExamSubjectAnalyseHolder(View itemView) {
      super(itemView);

      subjectText = itemView.findViewById(R.id.subjectText);
      numberText = itemView.findViewById(R.id.numberText);
      correctText = itemView.findViewById(R.id.correctText);
      incorrectText = itemView.findViewById(R.id.incorrectText);
      blankText = itemView.findViewById(R.id.blankText);



      subjectText.setTypeface(tf);
      numberText.setTypeface(tf);
      correctText.setTypeface(tf);
      incorrectText.setTypeface(tf);
      blankText.setTypeface(tf);

    }
  }


}
