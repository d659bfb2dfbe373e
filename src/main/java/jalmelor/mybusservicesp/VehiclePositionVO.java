/*
 * Mutable holder for one vehicle's position record, with a plain getter and setter for each field
 * and no checks or derived values. The no-argument constructor leaves every field at its default.
 */
package jalmelor.mybusservicesp;

public class VehiclePositionVO {
    private String destination;

    /**
     * Boxed Boolean, so unlike the primitive fields it stays null until setHandcapVehicle is
     * called, and unboxing getHandcapVehicle() before then throws.
     */
    private Boolean isHandcapVehicle;

    private long id;

    /**
     * Primitive coordinates default to 0.0, so an unset position reads as 0,0 rather than as
     * absent.
     */
    private double lat;

    private String line;

    private double lon;

    private String origin;

    private int sentido;

    public VehiclePositionVO(){

    }

    public String getDestination() {
        return destination;
    }

    public Boolean getHandcapVehicle() {
        return isHandcapVehicle;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public String getLine() {
        return line;
    }

    public double getLon() {
        return lon;
    }

    public String getOrigin() {
        return origin;
    }

    public int getSentido() {
        return sentido;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setHandcapVehicle(Boolean handcapVehicle) {
        isHandcapVehicle = handcapVehicle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSentido(int sentido) {
        this.sentido = sentido;
    }
}
