/*
 * Shows one pupil's position as a single marker inside the shared DrawerActivity shell, using the
 * coordinates and name from the starting Intent. onCreate reads the extras and starts loading the
 * map asynchronously. onMapReady then places the marker and zooms in on it.
 */
package com.tr.melvono.eyotek.Service.driverService;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

/** One pupil's pick-up place on the map (a row of StudentListInPlacingActivity). */
public class MapsForPlacingActivity extends DrawerActivity implements OnMapReadyCallback {

    double latitude, longitude;
    String studName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through DrawerActivity's setContentView, so toolbarTitle exists only after this
        // call.
        setContentView(R.layout.activity_maps);
        Intent intent = getIntent();
        // A missing coordinate extra defaults to 0.
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        // The same string serves as the toolbar title and the marker title.
        studName = intent.getStringExtra("name") + " " + intent.getStringExtra("surname");
        toolbarTitle.setText(studName);
        MapView mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMapAsync. onMapReady
        // runs later, after the fields above are set.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng place = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(place).title(studName));
        // Zoom 16 frames the surrounding streets; moveCamera jumps there without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
    }
}
