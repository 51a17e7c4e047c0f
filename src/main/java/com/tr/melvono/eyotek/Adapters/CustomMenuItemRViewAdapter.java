/*
 * Binds string maps to RecyclerView rows built from the menu item layout. Each row shows the map's
 * "txt" title, its "index" count with a red circle badge, and an icon found by the drawable name
 * in "flag". The list given to the constructor is read on every bind, and its size is the item
 * count.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.R;

import java.util.HashMap;
import java.util.List;

public class CustomMenuItemRViewAdapter extends RecyclerView.Adapter<CustomMenuItemRViewAdapter.ItemHolder>{
    Context context;
    List<HashMap<String,String>> aList;

    public CustomMenuItemRViewAdapter(List<HashMap<String, String>> aList, Context context) {
        this.aList = aList;
        this.context = context;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_item_layout, parent, false);

        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // The count text is set first because the visibility check below reads it back from the
        // view.
        holder.txtTitle.setText(aList.get(position).get("txt"));
        holder.txtIndex.setText(aList.get(position).get("index"));
        // The count and red circle are hidden when the count reads "0" and shown for any other
        // value. Both branches set visibility because holders are reused and would otherwise keep
        // the previous row's state.
        if (holder.txtIndex.getText().equals("0")){
            holder.txtIndex.setVisibility(View.GONE);
            holder.redCircle.setVisibility(View.GONE);
        } else {
            holder.txtIndex.setVisibility(View.VISIBLE);
            holder.redCircle.setVisibility(View.VISIBLE);
        }
        // The "flag" value is used as a drawable resource name in the app's own package, so a
        // value "x" resolves to R.drawable.x. getIdentifier returns 0 when no such drawable
        // exists.
        Resources res = context.getResources();
        final int resId = res.getIdentifier(aList.get(position).get("flag"),
                "drawable", context.getPackageName());

        Log.d("res ID", resId + "");
        Log.d("envelope ID", "2130837688");
        Log.d("position ", position + "");
        holder.imageItem.setImageDrawable(res.getDrawable(resId));
    }

    @Override
    public int getItemCount() {
        return aList.size();
    }

    /**
     * Looks up the four child views once when the holder is created, so each bind only sets
     * contents.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtTitle,txtIndex;
        ImageView imageItem, redCircle;

        public ItemHolder(View itemView) {
            super(itemView);
            txtTitle =  (TextView) itemView.findViewById(R.id.txt);
            txtIndex =  (TextView) itemView.findViewById(R.id.index);
            imageItem = (ImageView) itemView.findViewById(R.id.icon);
            redCircle = (ImageView) itemView.findViewById(R.id.redCircle);
        }

    }
}
