package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's OnMapReadyCallback. It is Java so that an implementation may
 * take the map either as GoogleMap or as GoogleMap?.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
