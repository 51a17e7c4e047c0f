package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' map view: a real map needs Google Play services, which can't run here. It has no map
 * tiles: on a plain ground it shows each marker of its map (GoogleMap) where the Web Mercator projection puts it,
 * around the camera's target at the camera's zoom (256 dp for the whole world at zoom 0).
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    CameraUpdate camera = new CameraUpdate(new LatLng(0, 0), 0);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only paints the ground; savedInstanceState is ignored, where the library restores the map's
     * state from it.
     */
    public void onCreate(Bundle savedInstanceState) {
        setBackgroundColor(Color.rgb(232, 228, 216));
    }

    /** The map is handed over on the main thread, as soon as it gets there. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        double world = 256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            LatLng at = (LatLng) marker.getTag();
            int x = getWidth() / 2 + (int) Math.round((x(at) - x(camera.target)) * world);
            int y = getHeight() / 2 + (int) Math.round((y(at) - y(camera.target)) * world);
            int half = marker.getMeasuredWidth() / 2;
            marker.layout(x - half, y - marker.getMeasuredHeight(), x + half, y);
        }
    }

    private static double x(LatLng at) {
        return (at.longitude + 180) / 360;
    }

    private static double y(LatLng at) {
        double sin = Math.sin(Math.toRadians(at.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
