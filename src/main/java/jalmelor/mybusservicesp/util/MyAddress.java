/*
 * Turns a latitude and longitude into the first address line of the first Geocoder result, in the
 * default locale.
 */
package jalmelor.mybusservicesp.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class MyAddress {

    public static String getAddress(Context cContext,double latitude,double longitude){

        Geocoder geocoder= new Geocoder(cContext, Locale.getDefault());

        String streetAddress;

        try {
            List<Address> addresses = geocoder.getFromLocation(latitude,longitude,1);
            streetAddress = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            streetAddress="";
        }

        return streetAddress;

    }
}
