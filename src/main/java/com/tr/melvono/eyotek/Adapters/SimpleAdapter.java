/*
 * Fills a RecyclerView bottom menu with one cell per BottomGridMenu in childList. Each cell is
 * inflated from bottom_menu_placeholder into a SimpleViewHolder. Only the title comes from the
 * item; every cell gets the same icon and the same tint.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.Models.BottomGridMenu;
import com.tr.melvono.eyotek.R;

import java.util.List;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {
    private static final int COUNT = 100;


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView menuTitle;
        public final ImageView iconImageView;

        public SimpleViewHolder(View view) {
            super(view);
            menuTitle = (TextView) view.findViewById(R.id.menuTitle);
            iconImageView = (ImageView) view.findViewById(R.id.imageBottomMenu);
        }
    }

    private final Context mContext;
    private List<BottomGridMenu> childList;
    private int mCurrentItemId = 0;

    public SimpleAdapter(Context context,List<BottomGridMenu> childList) {
        mContext = context;
        this.childList=childList;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_menu_placeholder, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        BottomGridMenu menuItem = childList.get(position);
        holder.menuTitle.setText(menuItem.title);

        // Every cell gets the edge drawable whatever the menu item is, so the title is the only
        // part that varies.
        holder.iconImageView.setImageResource(R.drawable.edge);
        // Color.argb(100, 250, 180, 180) has alpha 100 out of 255, about 39% opaque. The same pink
        // tint is applied to both the icon and the title text.
        holder.iconImageView.setColorFilter(Color.argb(100, 250, 180, 180));
        holder.menuTitle.setTextColor(Color.argb(100, 250, 180, 180));
    }

    @Override
    public int getItemCount() {
        // The item count follows childList, so the list passed to the constructor must not be null
        // by the time the RecyclerView asks for it.
        return childList.size();
    }
}
