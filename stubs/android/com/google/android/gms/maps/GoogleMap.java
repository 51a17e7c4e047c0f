package com.google.android.gms.maps;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Maps' map (see MapView): the markers and the camera of one map view. A marker is a label
 * with its title, added to the view, which places it; the device's own position is not drawn.
 */
public class GoogleMap {

    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Returns nothing, where the library returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        TextView marker = new TextView(view.getContext());
        marker.setText(options.getTitle());
        marker.setTextColor(Color.WHITE);
        marker.setBackgroundColor(Color.RED);
        marker.setPadding(8, 4, 8, 4);
        marker.setTag(options.getPosition());
        view.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void moveCamera(CameraUpdate update) {
        view.camera = update;
        view.requestLayout();
    }
}
