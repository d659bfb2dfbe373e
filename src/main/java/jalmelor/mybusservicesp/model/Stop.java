/*
 * Plain holder for one stop: setters fill it one field at a time and getters read back the id,
 * name and coordinates. Any field that is never set keeps null or 0.0.
 */
package jalmelor.mybusservicesp.model;

/**
 * One stop as GtfsHelper copies it from the service. Fields stay null or 0.0 until set.
 */
public class Stop {
    private String stopId;

    private String stopName;

    /**
     * An unset coordinate stays 0.0, and HttpConnect.nearest measures its distance like any other
     * value.
     */
    private double stopLat;

    private double stopLon;

    private String locationType;

    private String parentStation;

    public Stop(){
    }

    public String getStopId() {
        return stopId;
    }

    public double getStopLat() {
        return stopLat;
    }

    public double getStopLon() {
        return stopLon;
    }

    public String getStopName() {
        return stopName;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setParentStation(String parentStation) {
        this.parentStation = parentStation;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopLat(double stopLat) {
        this.stopLat = stopLat;
    }

    public void setStopLon(double stopLon) {
        this.stopLon = stopLon;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
}
