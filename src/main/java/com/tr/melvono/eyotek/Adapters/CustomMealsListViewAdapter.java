/*
 * Fills each list row from a string map, showing its "name" and "type" texts and a fixed icon
 * background. A row is inflated from the constructor's layout only when no recycled view is
 * offered. Its child views are then cached in a holder stored as the row's tag, so reused rows
 * skip the lookups.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomMealsListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    public Context context;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    int layoutResourceId;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater. The list
     * passed in replaces the field's initial empty list and is also handed to ArrayAdapter.
     */
    public CustomMealsListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList) {
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        MealPlaceHolder placeHolder = null;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder built. Otherwise the holder kept in the tag already points at the row's views.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            placeHolder = new MealPlaceHolder();
            placeHolder.nameTextView = (TextView) row.findViewById(R.id.nameTextView);
            placeHolder.typeTextView = (TextView) row.findViewById(R.id.typeTextView);
            placeHolder.drumImage = (ImageView) row.findViewById(R.id.drumImage);

            row.setTag(placeHolder);
        } else {
            placeHolder = (MealPlaceHolder) row.getTag();
        }
        String drum = aList.get(position).get("drum");
        placeHolder.nameTextView.setText(aList.get(position).get("name"));
        placeHolder.typeTextView.setText(aList.get(position).get("type"));
        // Every row gets the same icon background, whatever its map holds.
        placeHolder.drumImage.setBackgroundResource(R.drawable.web_folder_icon);

        return row;
    }

    /**
     * Keeps a row's child views so each is found once per inflated row rather than on every bind.
     */
    static class MealPlaceHolder {
        TextView nameTextView, typeTextView;
        ImageView drumImage;
    }
}
