/*
 * Fetches transit data for one fixed city from the MeuBusao route service and converts the results
 * into the app's own Trip, Stop, PosicaoVO and String lists. Every method builds new service and
 * authentication objects and requests a fresh token before its single service call; nothing is
 * cached between calls. Results keep the order the service returns. Only getRouteIdByTrip catches
 * exceptions, and every other method lets failures from authentication or the service propagate to
 * the caller.
 */
package jalmelor.mybusservicesp.service;

import android.util.Log;

import jalmelor.mybusservicesp.PosicaoVO;
import jalmelor.mybusservicesp.model.Stop;
import jalmelor.mybusservicesp.model.Trip;

import com.jalmelor.meubusaoglobal.DirectionModel;
import com.jalmelor.meubusaoglobal.MeuBusaoAuthentication;
import com.jalmelor.meubusaoglobal.MeuBusaoRoutes;
import com.jalmelor.meubusaoglobal.ShapeModel;
import com.jalmelor.meubusaoglobal.StopModel;
import com.jalmelor.meubusaoglobal.TripModel;

import java.util.ArrayList;
import java.util.List;

public class GtfsHelper {
    /**
     * Passed as the first argument of every service call, so all queries are limited to this city.
     */
    private final String city;

    public GtfsHelper() {
        city = "SaoPaulo_Brazil";
    }

    public ArrayList<Trip> getTrips(String weekDay, String directionId, final String routeId) {
        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();
        // A new token is requested on every call, and a failure here escapes this method.
        String token = meuBusaoAuthentication.getAuthentication().getToken();

        // The service takes routeId before directionId, and weekDay goes last. This order differs
        // from this method's own parameters.
        List<TripModel> lista = meuBusaoRoutesService.getStopsByDirectionsByRoute(city, routeId, directionId, token, weekDay);

        ArrayList<Trip> tripsList = new ArrayList<>();

        // One Trip is produced per service record, with each field copied as-is and none filtered.
        for (TripModel t :
                lista) {
            Trip trip = new Trip();
            trip.setTripId(t.tripId);
            trip.setTripHead(t.tripHeadSign);
            trip.setServiceId(t.serviceId);
            trip.setShapeId(t.shapeId);
            trip.setWheelchair_accessible(t.wheelChair);
            trip.setBikes_allowed(t.bike);
            trip.setStopName(t.stopName);
            trip.setArrivalTime(t.arrival);
            trip.setStopId(t.stopId);
            tripsList.add(trip);
        }

        return tripsList;
    }

    /**
     * Returns the route id for a trip, or "" when any step fails, token request included, so
     * callers can only detect failure by the empty result.
     */
    public String getRouteIdByTrip(String tripId) {
        Log.i("MyBusService", "Getting Route Id: " + tripId);

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        Log.i("MyBusService", "Getting Service done");

        try {
            String token = meuBusaoAuthentication.getAuthentication().getToken();
            Log.i("MyBusService", "Token received");
            return meuBusaoRoutesService.getRouteIdByTripId(city, tripId, token);
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e("MyBusService", String.valueOf(e.getMessage()));
            return "";
        }
    }

    /**
     * Converts each shape point into a PosicaoVO of latitude, longitude and the stop sequence as
     * text, keeping the service's point order.
     */
    public ArrayList<PosicaoVO> getShapes(String shapeId) {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        List<ShapeModel> lista = meuBusaoRoutesService.getShape(city ,shapeId, token);
        ArrayList<PosicaoVO> shapes = new ArrayList<>();
        Log.i("Select in Shapes", "@Done");
        for (ShapeModel s : lista) {
            PosicaoVO posicaoVO = new PosicaoVO(s.getStopLat(), s.getStopLon(), String.valueOf(s.getStopSequence()));
            shapes.add(posicaoVO);
        }

        return shapes;
    }

    /**
     * Same conversion as getShapes, but the points are looked up by trip id instead of shape id.
     */
    public ArrayList<PosicaoVO> getShapesByTripId(String tripId) {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        List<ShapeModel> lista = meuBusaoRoutesService.getShapeByTripId(city ,tripId, token);
        ArrayList<PosicaoVO> shapes = new ArrayList<>();
        Log.i("Select in Shapes by Trip", "@Done");
        for (ShapeModel s : lista) {
            PosicaoVO posicaoVO = new PosicaoVO(s.getStopLat(), s.getStopLon(), String.valueOf(s.getStopSequence()));
            shapes.add(posicaoVO);
        }

        return shapes;
    }


    /**
     * Sets only name, latitude and longitude on each Stop. The stop id stays unset, unlike in
     * getStops and getStopsByRouteAndDirection.
     */
    public ArrayList<Stop> getStopsByTripId(String tripId) {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        List<StopModel> lista = meuBusaoRoutesService.getStopsByTrip(city ,tripId, token);
        ArrayList<Stop> stops = new ArrayList<>();
        Log.i("Select in STops by Trip", "@Done");
        for (StopModel s : lista) {
            Stop stop = new Stop();
            stop.setStopName(s.getStopName());
            stop.setStopLat(s.getStopLat());
            stop.setStopLon(s.getStopLon());

            stops.add(stop);
        }

        return stops;
    }

    /**
     * Lists every stop in the city, converting each numeric stop id to text with String.valueOf.
     */
    public ArrayList<Stop> getStops() {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        List<StopModel> lista = meuBusaoRoutesService.getStops(city, token);
        ArrayList<Stop> stops = new ArrayList<>();
        Log.i("Select in STops by Trip", "@Done");
        for (StopModel s : lista) {
            Stop stop = new Stop();
            stop.setStopId(String.valueOf(s.getStopId()));
            stop.setStopName(s.getStopName());
            stop.setStopLat(s.getStopLat());
            stop.setStopLon(s.getStopLon());

            stops.add(stop);
        }

        return stops;
    }

    public ArrayList<Stop> getStopsByRouteAndDirection(String weekDay, String direction, String routeId) {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        // The service takes routeId, direction, token and then weekDay, which is not this method's
        // parameter order.
        List<StopModel> lista = meuBusaoRoutesService.getStopsByRouteAndDirection(city ,routeId, direction, token, weekDay);
        ArrayList<Stop> stops = new ArrayList<>();
        for (StopModel s : lista) {
            Stop stop = new Stop();
            stop.setStopId(String.valueOf(s.getStopId()));
            // This is the only method that also copies location type and parent station onto each
            // Stop.
            stop.setLocationType(s.locationType);
            stop.setParentStation(s.parentStation);
            stop.setStopLat(s.getStopLat());
            stop.setStopLon(s.getStopLon());
            stop.setStopName(s.stopName);
            stops.add(stop);
        }

        return stops;
    }


    /**
     * Returns one direction string per service record for the route, giving an empty list when the
     * service returns none.
     */
    public ArrayList<String> getDirections(String routeId) {

        MeuBusaoRoutes meuBusaoRoutesService = new MeuBusaoRoutes();
        MeuBusaoAuthentication meuBusaoAuthentication = new MeuBusaoAuthentication();

        String token = meuBusaoAuthentication.getAuthentication().getToken();
        List<DirectionModel> lista = meuBusaoRoutesService.getDirectionsByRoute(city ,routeId, token);
        ArrayList<String> direcoesOut = new ArrayList<>();
        Log.i("Select directions", "@Done");
        for (DirectionModel d : lista) {
            direcoesOut.add(d.getDirection());
        }
        return direcoesOut;
    }
}
