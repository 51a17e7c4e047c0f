/*
 * Lists meals by name and type, and shows an image for each row chosen from its drum value. Items
 * come from the caller's list of string maps. Each bind sets both text views, picks the image and
 * then calls setAnimation.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomMealRViewAdapter extends ViewHolderAnimator<CustomMealRViewAdapter.MealPlaceHolder> {

  List<HashMap<String,String>> items = new ArrayList<>();




  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  public CustomMealRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.items = items;
  }

  @Override
  public MealPlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View mealHolder = LayoutInflater.from(context).inflate(R.layout.meal_box,parent,false);
    return new MealPlaceHolder(mealHolder);
  }

  @Override
  public void onBindViewHolder(MealPlaceHolder holder, int position) {

      holder.nameTextView.setText(items.get(position).get("name"));
      holder.typeTextView.setText(items.get(position).get("type"));

      Log.d("nameTextView ",holder.nameTextView.getText().toString());
      Log.d("mealName ",items.get(position).get("name"));


      // The drum value is matched as a string: "1" shows apple_half, "2" shows apple_eaten and "3"
      // shows apple_whole. Any other value, such as "0" or "4", falls back to circle. The value
      // must not be null, because a switch on a null string throws NullPointerException. An image
      // is set in every case, so a recycled holder never shows the previous row's image.
      switch(items.get(position).get("drum")){
        case "1" :
          holder.drumImage.setImageResource(R.drawable.apple_half);
          break;
        case "2" :
          holder.drumImage.setImageResource(R.drawable.apple_eaten);
          break;
        case "3" :
          holder.drumImage.setImageResource(R.drawable.apple_whole);
          break;
        default :
          holder.drumImage.setImageResource(R.drawable.circle);
          break;
      }


    setAnimation(holder.itemView,position);




  }

  @Override
  public int getItemCount() {
    return items.size();
  }


  class MealPlaceHolder extends RecyclerView.ViewHolder {

    TextView nameTextView;
    TextView typeTextView;
    ImageView drumImage;

    /**
     * Only the two text views receive tf; the image view is only looked up here.
     */
    public MealPlaceHolder(View itemView) {
      super(itemView);
      nameTextView = itemView.findViewById(R.id.nameTextView);
      typeTextView = itemView.findViewById(R.id.typeTextView);
      drumImage = itemView.findViewById(R.id.drumImage);

      nameTextView.setTypeface(tf);
      typeTextView.setTypeface(tf);
    }
  }
}
