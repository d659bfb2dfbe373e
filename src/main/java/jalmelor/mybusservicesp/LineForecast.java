/*
 * Plain holder for one line's arrival forecast at a stop: a numeric line code, a direction code, a
 * display name and the forecast text. LineForecastActivity receives a list of these from
 * HttpConnect.getLineStop and hands it to its adapter; fields default to 0 and null.
 */
package jalmelor.mybusservicesp;

public class LineForecast {

    private int lineCode;
    private int sentido;
    private String lineName;
    private String lineForecast;

    public LineForecast() {
    }

    public int getLineCode() {
        return lineCode;
    }

    public String getLineForecast() {
        return lineForecast;
    }

    public String getLineName() {
        return lineName;
    }

    public int getSentido() {
        return sentido;
    }

    public void setLineCode(int lineCode) {
        this.lineCode = lineCode;
    }

    public void setLineForecast(String lineForecast) {
        this.lineForecast = lineForecast;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setSentido(int sentido) {
        this.sentido = sentido;
    }
}
