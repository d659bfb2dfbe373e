/*
 * Stand-in for the Google Maps Android API (stubs/, see README): no map is drawn here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
