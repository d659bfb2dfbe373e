/*
 * Reads the preferred search radius from the default shared preferences and computes the
 * great-circle distance between two coordinates with the spherical law of cosines, in miles,
 * kilometres or nautical miles.
 */
package jalmelor.mybusservicesp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class DistanceHelper {
    public static double getLimitKm(Context cContext){

        double KmSet=0;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cContext);

        String distance = sharedPref.getString("MyDistance", "1 km");

        Log.d("Distancia maxima",distance);

        // Matching is by substring: "5 km" gives 5.0 and a value without "5" gives 1.0. The "3"
        // check below then overrides either result, so "3 km" gives 3.0.
        if(distance.contains("5"))
            KmSet=5.0;
        else
            KmSet=1.0;

        if(distance.contains("3"))
            KmSet=3.0;

        return KmSet;

    }

    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // For identical points rounding can push the cosine sum slightly above 1, where acos would
        // return NaN; clamping makes the result 0.
        dist = Math.acos(Math.min(dist, 1));
        dist = rad2deg(dist);
        // Degrees of arc × 60 × 1.1515 give miles, so one degree is about 69.09 miles, or about
        // 111.19 km with "K"; any unit other than "K" or "N" stays in miles.
        dist = dist * 60 * 1.1515;
        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }

        return (dist);
    }

    /*::  This function converts decimal degrees to radians             :*/
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*::  This function converts radians to decimal degrees             :*/
    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }
}
