/*
 * Stand-in for the Google Maps Android API (stubs/, see README): no map is drawn here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context) {
        super(context);
    }
}
