/*
 * Shows a whole list of pupils as map markers, read from four parallel static arrays that must be
 * filled before this screen starts. Index i of each array describes the same pupil. onCreate sets
 * the title and starts the asynchronous map load, and onMapReady adds one titled marker per index
 * and centres the camera on the first pupil.
 */
package com.tr.melvono.eyotek.Service.driverService;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.DrawerActivity;

/** Every pupil of the list on the map, one marker each; StudentListInPlacingActivity sets the arrays before it starts this screen. */
public class MapsForStudentActivity extends DrawerActivity implements OnMapReadyCallback {

    /**
     * Parallel arrays: the loop reads every array at the same i, so each must hold at least
     * latitudes.length entries.
     */
    public static double[] latitudes, longitudes;
    public static String[] studNames, studSurnames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        toolbarTitle.setText(getString(R.string.student_locations));
        MapView mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker count equals latitudes.length.
        for (int i = 0; i < latitudes.length; i++) {
            googleMap.addMarker(new MarkerOptions().position(new LatLng(latitudes[i], longitudes[i]))
                    .title(studNames[i] + " " + studSurnames[i]));
        }
        // With an empty list the camera is not moved and the map keeps its default view. Otherwise
        // zoom 13 shows the area around the first pupil.
        if (latitudes.length > 0) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudes[0], longitudes[0]), 13));
        }
    }
}
