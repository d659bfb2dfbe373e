/*
 * Holds a stop id and name together with a list of time strings. The setter keeps the given list
 * reference and the getter returns that same list, so changes made through either are shared.
 */
package jalmelor.mybusservicesp.model;

import java.util.List;

public class StopWithTimes {
    private String stop_id;
    private String stop_name;
    private List<String> timeTable;

    public String getStop_id() {
        return stop_id;
    }

    public String getStop_name() {
        return stop_name;
    }

    public List<String> getTimeTable() {
        return timeTable;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }

    public void setTimeTable(List<String> timeTable) {
        this.timeTable = timeTable;
    }

}
