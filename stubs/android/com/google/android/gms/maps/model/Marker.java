/*
 * Stand-in for the Google Maps Android API (stubs/, see README): no map is drawn here.
 */
package com.google.android.gms.maps.model;

/** A marker as it was added: later changes to its options don't reach it, as on a real map. */
public final class Marker {
    private LatLng position;
    private final String title;
    private String snippet;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public String toString() {
        return snippet == null || snippet.isEmpty() ? title : title + "\n" + snippet;
    }
}
