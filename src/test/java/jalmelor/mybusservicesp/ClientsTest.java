/*
 * Checks the app's two API clients against the stub servers that AppTest starts. The transit API
 * tests fetch a token from MeuBusaoAuthentication and pass it to every MeuBusaoRoutes call. The
 * Olho Vivo tests go through HttpConnect and HttpClientSingleton. Tests that point sptrans.token,
 * sptrans.api or meubusao.api elsewhere rely on AppTest.restoreSettings, which runs after each
 * test, to point them back at STUBS.
 */
package jalmelor.mybusservicesp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jalmelor.meubusaoglobal.MeuBusaoAuthentication;
import com.jalmelor.meubusaoglobal.MeuBusaoRoutes;
import com.jalmelor.meubusaoglobal.RouteModel;
import com.jalmelor.meubusaoglobal.StopModel;
import com.jalmelor.meubusaoglobal.TripModel;
import com.sun.net.httpserver.HttpServer;

import jalmelor.mybusservicesp.service.HttpClientSingleton;
import jalmelor.mybusservicesp.service.HttpConnect;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's clients of the transit API and of Olho Vivo, against the stand-in servers. */
public class ClientsTest extends AppTest {
    static final String CITY = "SaoPaulo_Brazil";
    /**
     * Built from stub.port when the class loads, and restoreSettings uses it too, so stub.port
     * must be set before either class is used.
     */
    static final String STUBS = "http://127.0.0.1:" + System.getProperty("stub.port");

    @Test
    public void transitApiCalls() throws Exception {
        String token = new MeuBusaoAuthentication().getAuthentication().getToken();
        MeuBusaoRoutes api = new MeuBusaoRoutes();

        // The expected list follows the getter order: id, short name, long name, colour.
        RouteModel route = api.getRoutes(CITY, token).get(0);
        assertEquals(List.of("8000-10", "8000-10", "Terminal Lapa - Praca Ramos de Azevedo", "509E2F"),
                List.of(route.getId(), route.getLineShort(), route.getLineLong(), route.getLineColor()));
        // get(1) is the route's second direction.
        assertEquals("Terminal Lapa", api.getDirectionsByRoute(CITY, "8000-10", token).get(1).getDirection());
        StopModel first = api.getStopsByTrip(CITY, "8000-10-0", token).get(0);
        assertEquals("Terminal Lapa", first.getStopName());
        assertEquals(-23.5227, first.getStopLat(), 1e-9);
        assertEquals(11, api.getStops(CITY, token).size());

        List<TripModel> times = api.getStopsByDirectionsByRoute(CITY, "8000-10", "Terminal Lapa", token, "Sabado");
        TripModel stopTime = times.get(1);
        assertEquals(List.of("8000-10-1", "USD", "Praca Marechal Deodoro", "05:23:00", "1005"),
                List.of(stopTime.getTripId(), stopTime.getServiceId(), stopTime.getStopName(), stopTime.getArrival(), stopTime.getStopId()));
        assertEquals(37 * 6, times.size());
        assertEquals("1005", api.getStopsByRouteAndDirection(CITY, "8000-10", "Terminal Lapa", token, "Domingo").get(1).getStopId());
        assertEquals(11, api.getShape(CITY, "8000-10-0", token).size());
        assertEquals(2, api.getShapeByTripId(CITY, "8000-10-0", token).get(1).getStopSequence());
        assertEquals("8000-10", api.getRouteIdByTripId(CITY, "8000-10-1", token));
        // An unknown trip gives an empty string rather than an exception, and the unknown city on
        // the next line gives an empty list.
        assertEquals("", api.getRouteIdByTripId(CITY, "9999-10-0", token));
        assertEquals(0, api.getRoutes("Lisboa_Portugal", token).size());
    }

    @Test
    public void transitApiRefusesAnUnknownToken() {
        MeuBusaoRoutes api = new MeuBusaoRoutes();
        // getRoutes must report a refused token as an IOException.
        assertThrows(IOException.class, () -> api.getRoutes(CITY, "not-issued"));
        // getStops alone swallows the failure.
        assertEquals(0, api.getStops(CITY, "not-issued").size());
    }

    /**
     * Points meubusao.api at a one-off server that answers with the given body. The finally stops
     * the server even when parsing throws, and restoreSettings resets the property after the test.
     */
    private static List<RouteModel> routesServed(String body) throws Exception {
        HttpServer server = serving(body);
        try {
            System.setProperty("meubusao.api", "http://127.0.0.1:" + server.getAddress().getPort());
            return new MeuBusaoRoutes().getRoutes(CITY, "any");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void routeRowsAreReadByPosition() throws Exception {
        // Rows are arrays read by column index. The eight-column row maps its first two columns to
        // id and short name, while the four-column row must fail with JSONException.
        RouteModel route = routesServed("[[\"8000-10\",\"8000\",\"SPTRANS\",\"Terminal Lapa\",\"\",3,\"\",\"509E2F\"]]").get(0);
        assertEquals(List.of("8000-10", "8000"), List.of(route.getId(), route.getLineShort()));
        assertThrows(JSONException.class, () -> routesServed("[[\"8000-10\",\"8000\",\"SPTRANS\",\"Terminal Lapa\"]]"));
    }

    @Test
    public void authenticatedClient() throws Exception {
        HttpResponse response = HttpClientSingleton.getClient().execute(new HttpGet(STUBS + "/v2.1/Posicao"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        // Here refresh and refreshClient only have to run without throwing.
        HttpClientSingleton.refresh();
        HttpClientSingleton.refreshClient();

        // The client that getClient returns after the token changes is expected to be refused with
        // 401, so the new token must take effect by the next getClient call.
        System.setProperty("sptrans.token", "wrong");
        response = HttpClientSingleton.getClient().execute(new HttpGet(STUBS + "/v2.1/Posicao"));
        assertEquals(401, response.getStatusLine().getStatusCode());
    }

    @Test
    public void olhoVivoAnswersMapped() throws Exception {
        HttpConnect olhoVivo = new HttpConnect();
        ArrayList<VehiclePositionVO> vehicles = olhoVivo.getListOfPositions();
        // Eight vehicles across all lines of the stub answer, flattened into one list.
        assertEquals(8, vehicles.size());
        VehiclePositionVO bus = vehicles.get(2);
        // The expected values follow the getter order: line, id, direction, destination, origin,
        // getHandcapVehicle. The id is a long, hence 22101L.
        assertEquals(List.of("8000-10", 22101L, 2, "Terminal Lapa", "Praca Ramos de Azevedo", true),
                List.of(bus.getLine(), bus.getId(), bus.getSentido(), bus.getDestination(), bus.getOrigin(), bus.getHandcapVehicle()));
        assertEquals(-46.647, bus.getLon(), 1e-9);

        PosicaoVO position = olhoVivo.getListPosicao("34791").get(0);
        assertEquals("31009", position.getIdBus());
        assertEquals(-23.57, position.getLat(), 1e-9);

        LineForecast forecast = olhoVivo.getLineStop(2002).get(0);
        assertEquals(List.of(2023, 1, "875A-10 - Metro Paraiso"), List.of(forecast.getLineCode(), forecast.getSentido(), forecast.getLineName()));
        // The pattern allows exactly one HH:mm time, so this stop's first line must have one
        // vehicle and no space in its forecast.
        assertTrue(forecast.getLineForecast().matches("\\d\\d:\\d\\d"));

        // From near Perdizes to near Av. Paulista: both directions of 875A-10 serve both stops.
        assertEquals(List.of(List.of("Perdizes", "Metro Paraiso"), List.of("Metro Paraiso", "Perdizes"), List.of("875A-10", "875A-10"),
                        List.of("2023", "34791"), List.of("875A-10-0", "875A-10-1")),
                olhoVivo.getListLinesHowTo("-23.5361", "-23.5612", "-46.6779", "-46.6561"));
    }

    @Test
    public void olhoVivoFailuresThrow() {
        // A wrong token fails through the status check in HttpConnect.get, and the base on port 9
        // fails as well; both must reach the caller as IOException.
        System.setProperty("sptrans.token", "wrong");
        assertThrows(IOException.class, () -> new HttpConnect().getListOfPositions());
        System.setProperty("sptrans.api", "http://127.0.0.1:9/v2.1");
        assertThrows(IOException.class, () -> new HttpConnect().getListPosicao("1273"));
    }
}
