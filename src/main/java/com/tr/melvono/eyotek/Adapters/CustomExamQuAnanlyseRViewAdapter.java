/*
 * Binds one row per answered question, showing question number, answer key, given answer and
 * subject, and colours the row by comparing the given answer with the key. Rows come from a list
 * of string maps supplied at construction. onCreateViewHolder inflates the row layout and the
 * holder looks up its four text views once. For each row, onBindViewHolder picks the colour, fills
 * in the text and then passes the row view to the base class's setAnimation.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomExamQuAnanlyseRViewAdapter extends ViewHolderAnimator<CustomExamQuAnanlyseRViewAdapter.QuestionAnalyseHolder> {


  /**
   * Each map is read by the keys qno, key, answer and subject. The answer and key values must be
   * present, because both are trimmed before they are compared.
   */
  private List<HashMap<String, String>> items;

  public CustomExamQuAnanlyseRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.items = items;
  }

  @Override
  public QuestionAnalyseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.exam_question_analyse, parent, false);
    return new QuestionAnalyseHolder(itemView);
  }

  @Override
  public void onBindViewHolder(QuestionAnalyseHolder holder, final int position) {


    // The colour is chosen after trimming whitespace on both sides. Answer "B" with key "C" takes
    // this mismatch colour, and so does a blank answer with a non-blank key. Answer " A" with key
    // "A " counts as a match and turns grey. Only when both are blank does the row take the theme
    // colour. All four views are coloured in every branch, so a recycled holder never keeps the
    // previous row's colour.
    if(!items.get(position).get("answer").trim().equals(items.get(position).get("key").trim())){
      holder.answer.setTextColor(Color.parseColor("#ff8b87"));
      holder.key.setTextColor(Color.parseColor("#ff8b87"));
      holder.qno.setTextColor(Color.parseColor("#ff8b87"));
      holder.subject.setTextColor(Color.parseColor("#ff8b87"));

        Log.d("ExamQuAnalyse ","Incorrect");
    }
    else if(!items.get(position).get("answer").trim().equals("")){
      holder.answer.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.key.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.qno.setTextColor(ContextCompat.getColor(context, R.color.grey));
      holder.subject.setTextColor(ContextCompat.getColor(context, R.color.grey));
    }
    else{
      holder.answer.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
      holder.key.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
      holder.qno.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
      holder.subject.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
    }





    holder.qno.setText(items.get(position).get("qno"));
    holder.key.setText(items.get(position).get("key"));
    holder.answer.setText(items.get(position).get("answer"));
    holder.subject.setText(items.get(position).get("subject"));

    setAnimation(holder.itemView, position);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  class QuestionAnalyseHolder extends RecyclerView.ViewHolder {
    TextView qno ;
    TextView key ;
    TextView answer;
    TextView subject;


    public QuestionAnalyseHolder(View itemView) {
      super(itemView);

      qno = itemView.findViewById(R.id.qNo);
      key = itemView.findViewById(R.id.keyText);
      answer = itemView.findViewById(R.id.answerText);
      subject = itemView.findViewById(R.id.subjectText);

      qno.setTypeface(tf);
      key.setTypeface(tf);
      answer.setTypeface(tf);
      subject.setTypeface(tf);
    }
  }

}
