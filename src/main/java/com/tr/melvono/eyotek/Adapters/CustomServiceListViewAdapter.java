/*
 * Lists service vehicles, one row per string map showing firm name, plate, driver name and driver
 * phone. A phone icon on each row starts a call to that driver. Rows are inflated from the
 * constructor's layout only when no recycled view is offered. Their child views are kept in a
 * holder stored as the row's tag.
 */
package com.tr.melvono.eyotek.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class CustomServiceListViewAdapter extends ArrayAdapter<HashMap<String, String>>{
    public Context context;
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    int layoutResourceId;

    /**
     * The context must be an Activity, because getView casts it to reach its layout inflater.
     */
    public CustomServiceListViewAdapter(Context context, int layoutResourceId, List<HashMap<String, String>> aList){
        super(context, layoutResourceId, aList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.aList = aList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ServicePlaceHolder placeHolder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            placeHolder = new ServicePlaceHolder();
            placeHolder.firmName   = (TextView) row.findViewById(R.id.firmName);
            placeHolder.plate      = (TextView) row.findViewById(R.id.plate);
            placeHolder.driverName = (TextView) row.findViewById(R.id.driverName);
            placeHolder.driverTel  = (TextView) row.findViewById(R.id.driverTel);
            placeHolder.phoneImage = (ImageView) row.findViewById(R.id.phoneImage);

            row.setTag(placeHolder);
        } else {
            placeHolder = (ServicePlaceHolder) row.getTag();
        }

        placeHolder.firmName.setText(aList.get(position).get("firmname"));
        placeHolder.plate.setText(aList.get(position).get("plate"));
        placeHolder.driverName.setText(aList.get(position).get("drivername"));
        placeHolder.driverTel.setText(aList.get(position).get("drivertel"));
        // A new listener is set on every bind, replacing the one a recycled row carried, so the
        // call uses the position now bound.
        placeHolder.phoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is built by putting "0" before the stored "drivertel" value, so a
                // stored "123" becomes "tel:0123". ACTION_CALL dials directly, which needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0"+aList.get(position).get("drivertel")));
                context.startActivity(intent);
            }
        });

        return row;
    }

    /**
     * Keeps a row's four texts and phone icon so later binds skip findViewById.
     */
    static class ServicePlaceHolder {
        TextView firmName, plate, driverName, driverTel;
        ImageView phoneImage;
    }
}
