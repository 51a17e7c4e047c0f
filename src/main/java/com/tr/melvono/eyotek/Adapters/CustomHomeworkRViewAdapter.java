/*
 * Shows homework rows with branch, dates, subject, description and a control status, and offers a
 * download button when the row carries a file address. Bind copies the text fields and decides the
 * button's visibility and click action. It then turns the numeric drm code into a label through a
 * fixed-order lookup into a string array, and finally calls setAnimation.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tr.melvono.eyotek.CustomViews.ViewHolderAnimator;
import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomHomeworkRViewAdapter extends ViewHolderAnimator<CustomHomeworkRViewAdapter.HomeworkPlaceholder> {


  List<HashMap<String,String>> items = new ArrayList<>();

  /**
   * Assigned in the constructor from the same argument passed to the base class. The click handler
   * and the status label lookup both use it.
   */
  Context context;

  /**
   * Holds status codes in the order their labels appear in statusStrArray, so a code's index in
   * this list is its label's index in that array.
   */
  List statusList;
   String[] statusStrArray;


  public CustomHomeworkRViewAdapter(List<HashMap<String, String>> items, Context context) {
    super(context);
    this.context = context ;
    this.items = items;
    statusStrArray = context.getResources().getStringArray(R.array.hw_control_status_array);
    statusList = Arrays.asList(0,4,2,1,6,5,3);
  }

  @Override
  public HomeworkPlaceholder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_placeholder,parent,false);
    return new HomeworkPlaceholder(itemView);
  }

  @Override
  public void onBindViewHolder(HomeworkPlaceholder holder, final int position) {

    holder.branchTextView.setText(items.get(position).get("branch"));
    holder.givenDateTextView.setText(items.get(position).get("givendate"));
    holder.subjectTextView.setText(items.get(position).get("subject"));
    holder.desTextView.setText(items.get(position).get("description"));
    holder.controlDateTextView.setText(items.get(position).get("condate"));


    // The button is shown only when fileName is longer than ten characters; otherwise it is
    // hidden, including when fileName is null. Both branches set the visibility, so a recycled
    // holder never keeps another row's button.
    if(items.get(position).get("fileName") != null && items.get(position).get("fileName").length() > 10){
      holder.downloadButton.setVisibility(View.VISIBLE);
      holder.downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          Log.d("File URL: ", items.get(position).get("fileName"));

          // The file name is parsed as a URI and opened with ACTION_VIEW, leaving it to whichever
          // app handles that address.
          Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(items.get(position).get("fileName")));
          context.startActivity(browse);
        }
      });
    }
    else
      holder.downloadButton.setVisibility(View.GONE);

    // The drm value must be an integer string. For example, code 2 sits at index 2 of statusList
    // and shows statusStrArray[2], while code 4 sits at index 1 and shows statusStrArray[1]. Code
    // 0 uses the not_controlled string instead of the array.
    int statusCode = Integer.parseInt(items.get(position).get("drm").trim());
    String drm ;

    if(statusCode==0)
      drm=context.getString(R.string.not_controlled);
    else
      drm = statusStrArray[statusList.indexOf(statusCode)];


    holder.drmTextView.setText(drm);

    setAnimation(holder.itemView,position);




  }

  @Override
  public int getItemCount() {
    return items.size();
  }


  class HomeworkPlaceholder extends RecyclerView.ViewHolder {

    TextView branchTextView;
    TextView givenDateTextView ;
    TextView subjectTextView ;
    TextView desTextView ;
    TextView controlDateTextView ;
    TextView drmTextView;
    ImageButton downloadButton;



    public HomeworkPlaceholder(View itemView) {
      super(itemView);
      branchTextView = itemView.findViewById(R.id.branchTextView);
      givenDateTextView = itemView.findViewById(R.id.startDateText);
      subjectTextView = itemView.findViewById(R.id.subjectTextView);
      desTextView = itemView.findViewById(R.id.messageTextView);
      controlDateTextView = itemView.findViewById(R.id.conDateTextView);
      drmTextView = itemView.findViewById(R.id.drmTextView);
      downloadButton = itemView.findViewById(R.id.downloadButton);

      branchTextView.setTypeface(tf);
      givenDateTextView.setTypeface(tf);
      subjectTextView.setTypeface(tf);
      desTextView.setTypeface(tf);
      controlDateTextView.setTypeface(tf);
      drmTextView.setTypeface(tf);


    }
  }


}
