/*
 * Supplies the cells of a bottom grid menu, one for each BottomGridMenu in the array. Every cell
 * shows the same drawable and its item's title, both tinted in one translucent pink. getItem and
 * getItemId return fixed placeholders, so the position is the only link from a cell back to its
 * array element.
 */
package com.tr.melvono.eyotek.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tr.melvono.eyotek.Models.BottomGridMenu;
import com.tr.melvono.eyotek.R;

public class BottomGridMenuAdapter extends BaseAdapter {
    public Context context;
    public BottomGridMenu[] bottomGridMenus;

    public BottomGridMenuAdapter(Context context, BottomGridMenu[] bottomGridMenus){
        this.context = context;
        this.bottomGridMenus = bottomGridMenus;
    }
    @Override
    public int getCount() {

        // The cell count is the array length; a null array makes this throw.
        return bottomGridMenus.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BottomGridMenu bottomGridMenu = bottomGridMenus[i];
        // A recycled cell is reused as is; a new one is inflated only when none is offered.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.bottom_menu_placeholder, null);
        }
        ImageView imageView = (ImageView)view.findViewById(R.id.imageBottomMenu);
        TextView title = (TextView)view.findViewById(R.id.menuTitle);

        imageView.setImageResource(R.drawable.edge);
        title.setText(bottomGridMenu.title);
        // Color.argb with an alpha of 100 out of 255 gives about 39% opacity over the red, green
        // and blue values 250, 180 and 180.
        imageView.setColorFilter(Color.argb(100, 250, 180, 180));
        title.setTextColor(Color.argb(100,250,180, 180));

        return view;
    }
}
