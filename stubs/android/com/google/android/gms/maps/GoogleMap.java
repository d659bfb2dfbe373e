/*
 * Stand-in for the Google Maps Android API (stubs/, see README): no map is drawn here.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * The markers and polylines of the map as rows of a list; tapping a marker's row stands for
 * tapping its info window.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    private final ArrayAdapter<Object> rows;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(ListView list) {
        rows = new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object row = rows.getItem(position);
                if (row instanceof Marker && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick((Marker) row);
                }
            }
        });
    }

    public void clear() {
        rows.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        rows.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        rows.add(polyline);
        return polyline;
    }

    /** Nothing is drawn, so there is no camera to move. */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
    }
}
