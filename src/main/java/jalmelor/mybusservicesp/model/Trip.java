/*
 * String-only holder for one trip row joined with a stop. It covers trip, service, shape and
 * headsign ids, accessibility and bike values, plus the stop's name, id and arrival time.
 * GtfsHelper.getTrips fills every field from a service record, and nothing here parses or
 * validates the values.
 */
package jalmelor.mybusservicesp.model;

public class Trip {
    private String tripId;

    /**
     * Kept as the text received; no time parsing happens here.
     */
    private String arrivalTime;

    private String serviceId;

    private String tripHead;

    private String shapeId;

    /**
     * A String rather than a boolean, copied unchanged from the service record, as is
     * bikes_allowed.
     */
    private String wheelchair_accessible;

    private String bikes_allowed;

    private String stopName;

    private String stopId;

    public Trip(){
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getBikes_allowed() {
        return bikes_allowed;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public String getTripHead() {
        return tripHead;
    }

    public String getTripId() {
        return tripId;
    }

    public String getWheelchair_accessible() {
        return wheelchair_accessible;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setBikes_allowed(String bikes_allowed) {
        this.bikes_allowed = bikes_allowed;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public void setTripHead(String tripHead) {
        this.tripHead = tripHead;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setWheelchair_accessible(String wheelchair_accessible) {
        this.wheelchair_accessible = wheelchair_accessible;
    }
}
