/*
 * Displays one score row per course, with a score, a percentage and three ranking values, built
 * from a list of string maps. It has no click handling. onCreateViewHolder inflates the score row,
 * the holder finds and styles its six text views once, and each bind only copies text and then
 * calls setAnimation.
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

public class CustomExamScoreRViewAdapter extends ViewHolderAnimator<CustomExamScoreRViewAdapter.ExamScoreHolder> {

  /**
   * Values are read by the keys name, score, persentage, overall, subeorder and classorder,
   * spelled exactly as here. Any code that fills these maps must use the same keys.
   */
  private List<HashMap<String,String>> items;




  public CustomExamScoreRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.items = items;
  }

  @Override
  public ExamScoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context).inflate(R.layout.exam_result_score_layout,parent,false);
    return new ExamScoreHolder(itemView);
  }

  @Override
  public void onBindViewHolder(ExamScoreHolder holder, int position) {


    holder.courseName.setText(items.get(position).get("name"));
    holder.score.setText(items.get(position).get("score"));
    holder.persentage.setText(items.get(position).get("persentage"));
    holder.overallOrder.setText(items.get(position).get("overall"));
    holder.subeOrder.setText(items.get(position).get("subeorder"));
    holder.classOrder.setText(items.get(position).get("classorder"));

    setAnimation(holder.itemView,position);





  }

  @Override
  public int getItemCount() {
    return items.size();
  }


  class ExamScoreHolder extends RecyclerView.ViewHolder {

    TextView courseName;
    TextView score;
    TextView persentage;
    TextView overallOrder;
    TextView subeOrder;
    TextView classOrder;

    /**
     * Views are looked up once per holder, and tf is applied here rather than on each bind, so
     * recycled rows keep it without repeating the work.
     */
    public ExamScoreHolder(View itemView) {
      super(itemView);
      courseName = itemView.findViewById(R.id.courseName);
      score = itemView.findViewById(R.id.scoreText);
      persentage = itemView.findViewById(R.id.persentageText);
      overallOrder = itemView.findViewById(R.id.overallText);
      subeOrder = itemView.findViewById(R.id.subeText);
      classOrder = itemView.findViewById(R.id.classText);

      courseName.setTypeface(tf);
      score.setTypeface(tf);
      persentage.setTypeface(tf);
      overallOrder.setTypeface(tf);
      subeOrder.setTypeface(tf);
      classOrder.setTypeface(tf);
    }


  }



}
