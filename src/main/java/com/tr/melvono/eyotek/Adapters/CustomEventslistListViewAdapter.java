/*
 * Builds event rows for a ListView from string maps, with a tinted dot, a highlighted background
 * for one event type and a slide-in animation. getView inflates a row only when none is recycled,
 * caching six views in the row's tag and setting a light font. Each call then sets the background
 * from "evtype", fills five text views, tints the dot from "evcolor" and calls setAnimation.
 * setAnimation's lastPosition field carries over between calls, so only rows further down than any
 * shown before slide in.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomEventslistListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    /**
     * Starting at -1 makes position 0 count as new, so the first row animates.
     */
    int lastPosition = -1;
    int layoutResourceId;
    List<HashMap<String, String>> aList = new ArrayList<>();

    public CustomEventslistListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.aList = aList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EventPlaceHolder eventPlaceHolder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            eventPlaceHolder = new EventPlaceHolder();
            eventPlaceHolder.startDateTextView = row.findViewById(R.id.fromTextView);
            eventPlaceHolder.endDateTextView = row.findViewById(R.id.startDateText);
            eventPlaceHolder.eventTitleTextView = row.findViewById(R.id.titleTextView);
            eventPlaceHolder.descriptionTextView = row.findViewById(R.id.messageTextView);
            eventPlaceHolder.endTimeTextView = row.findViewById(R.id.startMonth);
            eventPlaceHolder.eventDot = row.findViewById(R.id.circle);

            // The font is read from the app's assets once per newly inflated row; recycled rows
            // keep the typeface already set on their views.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "open_sans_light.ttf");

            eventPlaceHolder.descriptionTextView.setTypeface(tf);
            eventPlaceHolder.startDateTextView.setTypeface(tf);
            eventPlaceHolder.endDateTextView.setTypeface(tf);
            eventPlaceHolder.eventTitleTextView.setTypeface(tf);
            eventPlaceHolder.endTimeTextView.setTypeface(tf);

            row.setTag(eventPlaceHolder);

        } else {
            eventPlaceHolder = (EventPlaceHolder) row.getTag();
        }
        // "evtype" must be present in every row, or equals throws NullPointerException.
        if (aList.get(position).get("evtype").equals("11")) {
            // Only an evtype of exactly "11" gets the theme background. The else branch must reset
            // to transparent because a recycled row may still carry that color from an earlier
            // position.
            row.setBackgroundColor(parent.getResources().getColor(R.color.theme_background));
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        eventPlaceHolder.startDateTextView.setText(aList.get(position).get("stdate"));
        // "enddate" fills endTimeTextView (id startMonth), and "date" fills endDateTextView (id
        // startDateText).
        eventPlaceHolder.endTimeTextView.setText(aList.get(position).get("enddate"));
        eventPlaceHolder.endDateTextView.setText(aList.get(position).get("date"));
        eventPlaceHolder.eventTitleTextView.setText(aList.get(position).get("title"));
        eventPlaceHolder.descriptionTextView.setText(aList.get(position).get("description"));

        // "evcolor" must be a decimal int string, since parseInt throws NumberFormatException on
        // null or on text such as "#FF0000". A packed ARGB color with full alpha is negative: for
        // example, "-65536" is 0xFFFF0000, opaque red.
        int color = Integer.parseInt(aList.get(position).get("evcolor"));
        Drawable background = eventPlaceHolder.eventDot.getBackground();
        // The dot's background is tinted through the API of whichever of the two drawable types it
        // is; any other background type is left as it is.
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
        setAnimation(row, position);
        return row;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Positions at or below lastPosition skip the animation, so scrolling back from row 9 to
        // row 4 shows rows without sliding.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    class EventPlaceHolder {
        TextView descriptionTextView;
        TextView startDateTextView;
        TextView endDateTextView;
        TextView eventTitleTextView;
        TextView endTimeTextView;
        ImageView eventDot;
    }
}
