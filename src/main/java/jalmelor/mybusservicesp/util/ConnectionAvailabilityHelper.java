/*
 * Reports whether the device has an active network that is currently connected, using
 * ConnectivityManager; no active network counts as not connected.
 */
package jalmelor.mybusservicesp.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectionAvailabilityHelper {
    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm =  (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
    }

}
