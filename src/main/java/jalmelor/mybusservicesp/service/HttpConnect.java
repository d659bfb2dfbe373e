/*
 * Maps the Olho Vivo JSON answers into the app's value objects. Every read goes through get. get
 * issues a GET on base plus a path with the client from HttpClientSingleton, throws IOException
 * for any status other than 200, and parses the body as one JSON object. Callers then pick fields
 * by the API's short keys. getListLinesHowTo combines two sources: the GTFS stops from GtfsHelper
 * to find the stop nearest each point, and the forecasts at those two stops to find the lines they
 * share.
 */
package jalmelor.mybusservicesp.service;

import android.util.Log;

import jalmelor.mybusservicesp.LineForecast;
import jalmelor.mybusservicesp.PosicaoVO;
import jalmelor.mybusservicesp.VehiclePositionVO;
import jalmelor.mybusservicesp.model.Stop;
import jalmelor.mybusservicesp.util.DistanceHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of SPTrans' Olho Vivo API (v2.1). Every call goes through a client that
 * HttpClientSingleton has already authenticated; the API answers 401 when that failed.
 * The base address and the token are read from the system properties sptrans.api and
 * sptrans.token.
 */
public class HttpConnect {
    /**
     * Both properties are read when the instance is built, so a property changed later reaches
     * only HttpConnect objects created after the change.
     */
    private final String base = System.getProperty("sptrans.api", "http://api.olhovivo.sptrans.com.br/v2.1");
    private final String token = System.getProperty("sptrans.token", "");

    /**
     * On success the API sets the credential cookie that the client sends from then on. A failure
     * is only logged.
     */
    public void authenticateNew(HttpClient client) {
        try {
            // The token is URL-encoded into the query of a POST that has no body.
            HttpResponse response = client.execute(new HttpPost(base + "/Login/Autenticar?token=" + URLEncoder.encode(token, "UTF-8")));
            // The status is not checked here, so a refused token only produces a log line; later
            // reads through get then fail on their status.
            Log.i("@OlhoVivo", "Autenticar: " + EntityUtils.toString(response.getEntity()));
        } catch (IOException e) {
            Log.e("@OlhoVivo", "Autenticar: " + e.getMessage());
        }
    }

    private JSONObject get(String path) throws IOException, JSONException {
        HttpResponse response = HttpClientSingleton.getClient().execute(new HttpGet(base + path));
        // The body is read before the status check, so the response entity is consumed on the
        // error path as well.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // The message is the status line, e.g. "HTTP/1.1 401 Unauthorized".
            throw new IOException(response.getStatusLine().toString());
        }
        return new JSONObject(body);
    }

    public ArrayList<VehiclePositionVO> getListOfPositions() throws IOException, JSONException {
        // "l" holds one entry per line, and each line holds its vehicles in "vs". The result is
        // flat and every vehicle repeats its line's fields, so lines with 3 and 5 vehicles give 8
        // positions.
        JSONArray lines = get("/Posicao").getJSONArray("l");
        ArrayList<VehiclePositionVO> positions = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray vehicles = line.getJSONArray("vs");
            for (int j = 0; j < vehicles.length(); j++) {
                JSONObject vehicle = vehicles.getJSONObject(j);
                VehiclePositionVO position = new VehiclePositionVO();
                position.setLine(line.getString("c"));
                position.setSentido(line.getInt("sl"));
                position.setDestination(line.getString("lt0"));
                position.setOrigin(line.getString("lt1"));
                position.setId(vehicle.getLong("p"));
                position.setHandcapVehicle(vehicle.getBoolean("a"));
                // py is the latitude and px the longitude, in both position methods.
                position.setLat(vehicle.getDouble("py"));
                position.setLon(vehicle.getDouble("px"));
                positions.add(position);
            }
        }
        return positions;
    }

    public ArrayList<PosicaoVO> getListPosicao(String lineCode) throws IOException, JSONException {
        JSONArray vehicles = get("/Posicao/Linha?codigoLinha=" + URLEncoder.encode(lineCode, "UTF-8")).getJSONArray("vs");
        ArrayList<PosicaoVO> positions = new ArrayList<>();
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            // Here the vehicle id "p" is kept as a string, while getListOfPositions reads the same
            // key as a long.
            positions.add(new PosicaoVO(vehicle.getDouble("py"), vehicle.getDouble("px"), vehicle.getString("p")));
        }
        return positions;
    }

    /**
     * The route line of a GTFS trip, e.g. "8000-10-0".
     */
    public ArrayList<PosicaoVO> getShapes(String trip) {
        return new GtfsHelper().getShapesByTripId(trip);
    }

    /**
     * One forecast per line that stops there; lineForecast holds the vehicles' arrival times
     * (HH:mm) separated by single spaces.
     */
    public ArrayList<LineForecast> getLineStop(long stopId) throws IOException, JSONException {
        JSONArray lines = forecastLines(String.valueOf(stopId));
        ArrayList<LineForecast> forecasts = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONArray vehicles = line.getJSONArray("vs");
            StringBuilder times = new StringBuilder();
            for (int j = 0; j < vehicles.length(); j++) {
                // Times are joined with single spaces and no trailing space: "08:10" and "08:25"
                // give "08:10 08:25", and a line with no vehicles gives "".
                times.append(j == 0 ? "" : " ").append(vehicles.getJSONObject(j).getString("t"));
            }
            LineForecast forecast = new LineForecast();
            forecast.setLineCode(line.getInt("cl"));
            forecast.setSentido(line.getInt("sl"));
            forecast.setLineName(line.getString("c") + " - " + line.getString("lt0"));
            forecast.setLineForecast(times.toString());
            forecasts.add(forecast);
        }
        return forecasts;
    }

    private JSONArray forecastLines(String stopId) throws IOException, JSONException {
        // optJSONObject stops a missing or null "p" from throwing: such a stop yields an empty
        // array and so no forecasts.
        JSONObject stop = get("/Previsao/Parada?codigoParada=" + stopId).optJSONObject("p");
        return stop == null ? new JSONArray() : stop.getJSONArray("l");
    }

    /**
     * The lines whose forecasts list both the stop nearest the origin and the stop nearest the
     * destination, as five parallel lists: name (lt1), destination (lt0), line (c), line code (cl)
     * and GTFS trip id (c + "-" + direction).
     */
    public ArrayList<ArrayList<String>> getListLinesHowTo(String latOrig, String latDest, String lonOrig, String lonDest) throws IOException, JSONException {
        // All GTFS stops are loaded on each call and scanned twice, once per point.
        ArrayList<Stop> stops = new GtfsHelper().getStops();
        // The parameters arrive as latOrig, latDest, lonOrig, lonDest, so the origin is built from
        // the first and third arguments and the destination from the second and fourth.
        JSONArray fromOrigin = forecastLines(nearest(stops, Double.parseDouble(latOrig), Double.parseDouble(lonOrig)).getStopId());
        JSONArray toDestination = forecastLines(nearest(stops, Double.parseDouble(latDest), Double.parseDouble(lonDest)).getStopId());

        ArrayList<ArrayList<String>> lists = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            lists.add(new ArrayList<String>());
        }
        for (int i = 0; i < fromOrigin.length(); i++) {
            JSONObject line = fromOrigin.getJSONObject(i);
            for (int j = 0; j < toDestination.length(); j++) {
                // Lines are matched by their numeric code cl. The break stops a line from being
                // added twice when the destination lists it more than once.
                if (toDestination.getJSONObject(j).getInt("cl") == line.getInt("cl")) {
                    lists.get(0).add(line.getString("lt1"));
                    lists.get(1).add(line.getString("lt0"));
                    lists.get(2).add(line.getString("c"));
                    lists.get(3).add(String.valueOf(line.getInt("cl")));
                    // The direction sl is lowered by one, so sl 1 gives "875A-10-0" and sl 2 gives
                    // "875A-10-1".
                    lists.get(4).add(line.getString("c") + "-" + (line.getInt("sl") - 1));
                    break;
                }
            }
        }
        return lists;
    }

    /**
     * A linear scan where only the order of the distances matters, not their unit. The strict
     * comparison keeps the first of equally near stops, and an empty list returns null.
     */
    private Stop nearest(ArrayList<Stop> stops, double lat, double lon) {
        Stop nearest = null;
        double best = Double.MAX_VALUE;
        for (Stop stop : stops) {
            double distance = DistanceHelper.distance(lat, lon, stop.getStopLat(), stop.getStopLon(), "K");
            if (distance < best) {
                best = distance;
                nearest = stop;
            }
        }
        return nearest;
    }
}
