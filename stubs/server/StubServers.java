/*
 * Stand-in for the three servers that the app talks to and that can't be reached here (stubs/, see
 * README): the transit API with its login (MeuBusaoRoutes, MeuBusaoAuthentication), SPTrans' Olho
 * Vivo API v2.1 (HttpConnect) and SPTrans' itinerary page (RequestTask). Every answer is computed
 * from the small GTFS-style data set in stubs/data and the request.
 *
 * Start: java stubs/server/StubServers.java PORT TOKEN [DATA_DIR]   (listens on 127.0.0.1:PORT;
 * TOKEN is the Olho Vivo token that /v2.1/Login/Autenticar accepts.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads each CSV table of the data directory once, keyed by its id column, and answers every
 * request in handle from those tables and the São Paulo clock. handle routes by path: /login and
 * /v2.1/Login/Autenticar issue random tokens or apiCredentials cookies into concurrent sets, and
 * the transit API and the rest of the Olho Vivo calls are refused with 401 unless they present
 * one. JSON is assembled by hand through array, object and raw. An unknown call yields 404, and a
 * runtime error yields 400 with the exception text.
 */
public class StubServers {
    static final String CITY = "SaoPaulo_Brazil";
    /** The weekday names that the app sends, and the calendar's column for each. */
    static final Map<String, String> WEEKDAYS = Map.of("Domingo", "sunday", "Segunda", "monday", "Terca", "tuesday",
            "Quarta", "wednesday", "Quinta", "thursday", "Sexta", "friday", "Sabado", "saturday");
    static final double BUS_KMH = 20;
    static final ZoneId SAO_PAULO = ZoneId.of("America/Sao_Paulo");

    final String olhoVivoToken;
    final Set<String> apiTokens = ConcurrentHashMap.newKeySet();
    final Set<String> credentials = ConcurrentHashMap.newKeySet();
    final Map<String, Map<String, String>> stops = new LinkedHashMap<>();
    final Map<String, Map<String, String>> routes = new LinkedHashMap<>();
    final Map<String, Map<String, String>> trips = new LinkedHashMap<>();
    final Map<String, Map<String, String>> calendar = new HashMap<>();
    final Map<String, Map<String, String>> frequencies = new HashMap<>();
    final Map<String, List<Map<String, String>>> stopTimes = new HashMap<>();
    final Map<String, List<double[]>> shapes = new HashMap<>();
    final List<Map<String, String>> vehicles;

    StubServers(String olhoVivoToken, Path data) throws IOException {
        this.olhoVivoToken = olhoVivoToken;
        index(read(data.resolve("stops.txt")), "stop_id", stops);
        index(read(data.resolve("routes.txt")), "route_id", routes);
        index(read(data.resolve("trips.txt")), "trip_id", trips);
        index(read(data.resolve("calendar.txt")), "service_id", calendar);
        index(read(data.resolve("frequencies.txt")), "trip_id", frequencies);
        for (Map<String, String> row : read(data.resolve("stop_times.txt"))) {
            stopTimes.computeIfAbsent(row.get("trip_id"), k -> new ArrayList<>()).add(row);
        }
        for (Map<String, String> row : read(data.resolve("shapes.txt"))) {
            shapes.computeIfAbsent(row.get("shape_id"), k -> new ArrayList<>())
                    .add(new double[]{Double.parseDouble(row.get("shape_pt_lat")), Double.parseDouble(row.get("shape_pt_lon"))});
        }
        // The vehicle table is read once here and never updated, so positions and predictions stay
        // the same from call to call instead of following buses as a live feed would.
        vehicles = read(data.resolve("vehicles.txt"));
    }

    static List<Map<String, String>> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(",");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], cells[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    static void index(List<Map<String, String>> rows, String key, Map<String, Map<String, String>> into) {
        for (Map<String, String> row : rows) {
            into.put(row.get(key), row);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServers servers = new StubServers(args[1], Path.of(args.length > 2 ? args[2] : "stubs/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", servers::handle);
        server.start();
        System.out.println("Stand-in servers on http://127.0.0.1:" + args[0]);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.equals("/login")) {
                String id = exchange.getRequestHeaders().getFirst("id");
                if (id == null || id.isEmpty()) {
                    status = 401;
                    body = "";
                } else {
                    String token = UUID.randomUUID().toString();
                    apiTokens.add(token);
                    body = "{\"token\":\"" + token + "\"}\n";
                }
            } else if (path.startsWith("/v2.1/")) {
                String call = path.substring("/v2.1".length());
                if (call.equals("/Login/Autenticar")) {
                    boolean ok = exchange.getRequestMethod().equals("POST") && olhoVivoToken.equals(query.get("token"));
                    if (ok) {
                        String credential = UUID.randomUUID().toString();
                        credentials.add(credential);
                        exchange.getResponseHeaders().add("Set-Cookie", "apiCredentials=" + credential + "; Path=/");
                    }
                    body = String.valueOf(ok);
                } else if (!hasCredential(exchange)) {
                    status = 401;
                    body = "{\"Message\":\"Authorization has been denied for this request.\"}";
                } else {
                    body = olhoVivo(call, query);
                }
            } else if (path.equals("/PlanOperWeb/linhaselecionada.asp")) {
                body = itineraryPage(query.get("Linha"));
            } else {
                String token = exchange.getRequestHeaders().getFirst("token");
                if (token == null || !apiTokens.contains(token)) {
                    status = 401;
                    body = "";
                } else {
                    body = transitApi(path.substring(1).split("/"), query);
                }
            }
            if (body == null) {
                status = 404;
                body = "";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".asp") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    boolean hasCredential(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("apiCredentials") && credentials.contains(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    // ---- transit API: GET /{call}/{city}[/...] with header token ----

    String transitApi(String[] p, Map<String, String> query) {
        if (p.length < 2) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        if (!p[1].equals(CITY)) {
            return "[]";
        }
        switch (p[0]) {
            case "getRoutes":
                for (Map<String, String> r : routes.values()) {
                    rows.add(array(r.get("route_id"), r.get("route_id"), "SPTRANS", r.get("route_long_name"), "", 3, "", r.get("route_color")));
                }
                break;
            case "getDirectionByRoute":
                for (Map<String, String> t : tripsOf(p[2], null)) {
                    rows.add(array(t.get("trip_headsign")));
                }
                break;
            case "getStopsByTrip":
                for (Map<String, String> s : stopsOf(p[2])) {
                    rows.add(object("stop_name", s.get("stop_name"), "stop_lat", num(s, "stop_lat"), "stop_lon", num(s, "stop_lon")));
                }
                break;
            case "getStops":
                for (Map<String, String> s : stops.values()) {
                    rows.add(object("stop_id", s.get("stop_id"), "stop_name", s.get("stop_name"), "stop_lat", num(s, "stop_lat"), "stop_lon", num(s, "stop_lon")));
                }
                break;
            case "getStopTimeByRouteAndDirectionAndWeekday":
                for (Map<String, String> t : runningTrips(p[2], p[3], p[4])) {
                    Map<String, String> frequency = frequencies.get(t.get("trip_id"));
                    LocalTime start = LocalTime.parse(frequency.get("start_time"));
                    LocalTime end = LocalTime.parse(frequency.get("end_time"));
                    int headway = Integer.parseInt(frequency.get("headway_mins"));
                    for (LocalTime departure = start; !departure.isAfter(end); departure = departure.plusMinutes(headway)) {
                        for (Map<String, String> st : stopTimes.get(t.get("trip_id"))) {
                            String time = departure.plusMinutes(Integer.parseInt(st.get("minutes_after_start"))) + ":00";
                            rows.add(array(t.get("trip_id"), t.get("route_id"), t.get("trip_headsign"), t.get("service_id"), t.get("trip_id"),
                                    "1", "0", stops.get(st.get("stop_id")).get("stop_name"), time, time, st.get("stop_id")));
                        }
                    }
                }
                break;
            case "getStopsByRouteAndDirection":
                for (Map<String, String> t : runningTrips(p[2], p[3], p[4])) {
                    for (Map<String, String> s : stopsOf(t.get("trip_id"))) {
                        rows.add(array(s.get("stop_name"), s.get("stop_id"), num(s, "stop_lat"), num(s, "stop_lon"), "", "0"));
                    }
                }
                break;
            case "getShapeById":
            case "getShapeByTripId":
                List<double[]> points = shapes.getOrDefault(query.getOrDefault(p[0].equals("getShapeById") ? "shapeId" : "tripId", ""), List.of());
                for (int i = 0; i < points.size(); i++) {
                    rows.add(p[0].equals("getShapeById") ? array(points.get(i)[0], points.get(i)[1], i + 1)
                            : object("shape_pt_lat", points.get(i)[0], "shape_pt_lon", points.get(i)[1], "shape_pt_sequence", i + 1));
                }
                break;
            case "getRouteByTrip":
                Map<String, String> trip = trips.get(p[2]);
                if (trip != null) {
                    rows.add(array(trip.get("trip_id"), trip.get("route_id"), trip.get("service_id"), trip.get("trip_headsign")));
                }
                break;
            default:
                return null;
        }
        return "[" + String.join(",", rows) + "]";
    }

    /** The route's trips, by direction; with a headsign, only those towards it. */
    List<Map<String, String>> tripsOf(String routeId, String headsign) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : trips.values()) {
            if (t.get("route_id").equals(routeId) && (headsign == null || t.get("trip_headsign").equals(headsign))) {
                found.add(t);
            }
        }
        return found;
    }

    /** The route's trips towards the headsign whose service runs on the weekday (Domingo ... Sabado). */
    List<Map<String, String>> runningTrips(String weekday, String routeId, String headsign) {
        String day = WEEKDAYS.get(weekday);
        if (day == null) {
            throw new IllegalArgumentException("unknown weekday " + weekday);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : tripsOf(routeId, headsign)) {
            if (calendar.get(t.get("service_id")).get(day).equals("1")) {
                found.add(t);
            }
        }
        return found;
    }

    List<Map<String, String>> stopsOf(String tripId) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> st : stopTimes.getOrDefault(tripId, List.of())) {
            found.add(stops.get(st.get("stop_id")));
        }
        return found;
    }

    // ---- Olho Vivo API v2.1 ----

    String olhoVivo(String call, Map<String, String> query) {
        String hr = now().format(DateTimeFormatter.ofPattern("HH:mm"));
        switch (call) {
            case "/Posicao": {
                List<String> lines = new ArrayList<>();
                for (Map<String, String> t : trips.values()) {
                    List<String> vs = vehiclesOf(t, null);
                    if (!vs.isEmpty()) {
                        lines.add(line(t, vs));
                    }
                }
                return object("hr", hr, "l", raw("[" + String.join(",", lines) + "]"));
            }
            case "/Posicao/Linha": {
                List<String> vs = new ArrayList<>();
                for (Map<String, String> t : trips.values()) {
                    if (t.get("cl").equals(query.get("codigoLinha"))) {
                        vs = vehiclesOf(t, null);
                    }
                }
                return object("hr", hr, "vs", raw("[" + String.join(",", vs) + "]"));
            }
            case "/Previsao/Parada": {
                Map<String, String> stop = stops.get(query.get("codigoParada"));
                if (stop == null) {
                    return object("hr", hr, "p", null);
                }
                List<String> lines = new ArrayList<>();
                for (Map<String, String> t : trips.values()) {
                    if (stopsOf(t.get("trip_id")).contains(stop)) {
                        lines.add(line(t, vehiclesOf(t, stop)));
                    }
                }
                return object("hr", hr, "p", raw(object("cp", Long.parseLong(stop.get("stop_id")), "np", stop.get("stop_name"),
                        "py", num(stop, "stop_lat"), "px", num(stop, "stop_lon"), "l", raw("[" + String.join(",", lines) + "]"))));
            }
            default:
                return null;
        }
    }

    String line(Map<String, String> t, List<String> vs) {
        String other = t.get("trip_headsign");
        for (Map<String, String> o : tripsOf(t.get("route_id"), null)) {
            if (o != t) {
                other = o.get("trip_headsign");
            }
        }
        return object("c", t.get("route_id"), "cl", Integer.parseInt(t.get("cl")), "sl", Integer.parseInt(t.get("direction_id")) + 1,
                "lt0", t.get("trip_headsign"), "lt1", other, "qv", vs.size(), "vs", raw("[" + String.join(",", vs) + "]"));
    }

    /**
     * The trip's vehicles; with a stop, only those that have not passed it yet, each with the time
     * it gets there at bus speed along the stops, soonest first.
     */
    List<String> vehiclesOf(Map<String, String> trip, Map<String, String> stop) {
        List<Map<String, String>> way = stopsOf(trip.get("trip_id"));
        Map<Map<String, String>, Double> minutes = new IdentityHashMap<>();
        List<Map<String, String>> coming = new ArrayList<>();
        for (Map<String, String> v : vehicles) {
            Double eta = !v.get("cl").equals(trip.get("cl")) ? null
                    : stop == null ? Double.valueOf(0) : minutesTo(way, stop, num(v, "lat"), num(v, "lon"));
            if (eta != null) {
                minutes.put(v, eta);
                coming.add(v);
            }
        }
        // A stable sort: without a stop, the vehicles keep the data set's order.
        coming.sort(Comparator.comparing(minutes::get));
        // ta is the moment of the request, and every vehicle in the answer shares it, rather than
        // the time at which each vehicle's position was captured.
        String ta = ZonedDateTime.now(SAO_PAULO).withNano(0).toOffsetDateTime().toString();
        List<String> found = new ArrayList<>();
        for (Map<String, String> v : coming) {
            long id = Long.parseLong(v.get("vehicle_id"));
            boolean accessible = Boolean.parseBoolean(v.get("accessible"));
            found.add(stop == null ? object("p", id, "a", accessible, "ta", ta, "py", num(v, "lat"), "px", num(v, "lon"))
                    : object("p", id, "t", now().plusMinutes(Math.round(minutes.get(v))).format(DateTimeFormatter.ofPattern("HH:mm")),
                            "a", accessible, "ta", ta, "py", num(v, "lat"), "px", num(v, "lon")));
        }
        return found;
    }

    /**
     * Minutes until a vehicle at lat/lon gets to the stop along the way, or null when it has passed
     * it. The vehicle runs on the stretch between two stops that it is least off the way of.
     */
    static Double minutesTo(List<Map<String, String>> way, Map<String, String> stop, double lat, double lon) {
        int stretch = 0;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < way.size(); i++) {
            double detour = km(lat, lon, way.get(i)) + km(lat, lon, way.get(i + 1)) - km(way.get(i), way.get(i + 1));
            if (detour < best) {
                best = detour;
                stretch = i;
            }
        }
        int target = way.indexOf(stop);
        if (target <= stretch) {
            return null;
        }
        double distance = km(lat, lon, way.get(stretch + 1));
        for (int i = stretch + 1; i < target; i++) {
            distance += km(way.get(i), way.get(i + 1));
        }
        // Arrival is the straight-line distance from the vehicle to the end of its stretch plus
        // the stop-to-stop legs up to the stop, at a fixed 20 km/h: 5 km always gives 15 minutes,
        // and neither the hour nor traffic changes it.
        return distance / BUS_KMH * 60;
    }

    static LocalTime now() {
        return ZonedDateTime.now(SAO_PAULO).toLocalTime();
    }

    static double km(Map<String, String> a, Map<String, String> b) {
        return km(num(a, "stop_lat"), num(a, "stop_lon"), b);
    }

    static double km(double lat, double lon, Map<String, String> stop) {
        double dLat = Math.toRadians(num(stop, "stop_lat") - lat), dLon = Math.toRadians(num(stop, "stop_lon") - lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(num(stop, "stop_lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- SPTrans itinerary page ----

    String itineraryPage(String line) {
        StringBuilder links = new StringBuilder();
        for (Map<String, String> t : trips.values()) {
            if (line != null && t.get("route_id").startsWith(line + "-")) {
                links.append("<li><a href=\"detalheLinha.asp?TpDiaID=0&CdPjOID=").append(t.get("cl")).append("&TpDiaIDpar=0\">")
                        .append(t.get("route_id")).append(" - ").append(t.get("trip_headsign")).append("</a></li>\n");
            }
        }
        return "<html><body><h1>Linha " + line + "</h1>\n<ul>\n"
                + (links.length() == 0 ? "<li>Nenhuma linha encontrada</li>\n" : links) + "</ul></body></html>\n";
    }

    // ---- JSON ----

    static double num(Map<String, String> row, String key) {
        return Double.parseDouble(row.get(key));
    }

    static final class Raw {
        final String json;

        Raw(String json) {
            this.json = json;
        }
    }

    static Raw raw(String json) {
        return new Raw(json);
    }

    static String value(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Raw) {
            return ((Raw) v).json;
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String array(Object... values) {
        List<String> out = new ArrayList<>();
        for (Object v : values) {
            out.add(value(v));
        }
        return "[" + String.join(",", out) + "]";
    }

    static String object(Object... pairs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.add(value(pairs[i]) + ":" + value(pairs[i + 1]));
        }
        return "{" + String.join(",", out) + "}";
    }
}
