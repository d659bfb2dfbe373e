/*
 * Stand-in for Google Mobile Ads' banner (stubs/, see README): an empty view; no ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
