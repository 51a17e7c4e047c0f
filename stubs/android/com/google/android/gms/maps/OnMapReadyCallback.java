package com.google.android.gms.maps;

/** Stand-in for Google Maps' callback (see MapView): told when a map view's map is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
