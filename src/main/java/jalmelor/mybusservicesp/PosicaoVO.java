/*
 * Holds one bus position (latitude, longitude and bus id) and makes it Parcelable so positions can
 * be written to and rebuilt from a Parcel, as Android does for Intent extras.
 */
package jalmelor.mybusservicesp;

import android.os.Parcel;
import android.os.Parcelable;

public class PosicaoVO implements Parcelable {
    private double lat;
    private double lon;
    private String idBus;

    /**
     * Reads the fields in the order writeToParcel writes them: lat, lon, then idBus. Changing one
     * order without the other mixes the values up.
     */
    protected PosicaoVO(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        idBus = in.readString();
    }

    public PosicaoVO(double latitude, double longitude, String idBus){
        lat = latitude;
        lon = longitude;
        this.idBus = idBus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(idBus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<PosicaoVO> CREATOR = new Creator<PosicaoVO>() {
        @Override
        public PosicaoVO createFromParcel(Parcel in) {
            return new PosicaoVO(in);
        }

        @Override
        public PosicaoVO[] newArray(int size) {
            return new PosicaoVO[size];
        }
    };

    public String getIdBus() {
        return idBus;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setIdBus(String idBus) {
        this.idBus = idBus;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
