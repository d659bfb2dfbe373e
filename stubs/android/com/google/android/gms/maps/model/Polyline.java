/*
 * Stand-in for the Google Maps Android API (stubs/, see README): no map is drawn here.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
    private final int pointCount;

    public Polyline(PolylineOptions options) {
        pointCount = options.points.size();
    }

    @Override
    public String toString() {
        return "Trajeto: " + pointCount + " pontos";
    }
}
