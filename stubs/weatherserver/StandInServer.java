package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stands in for the two outside services the app asks, which cannot be reached here: the weather
 * proxy ({@code https://api.weather-proxy.example/api.php?param=...}) and the IP lookup
 * ({@code https://ipfind.co/me?auth=...}). A local HTTP server on 127.0.0.1 that computes each
 * answer from the request.
 * <p>
 * {@code /api.php?param=} takes the URL-encoded text {@code version=1&type=N&app_id=..&request=URL}
 * (the inverse of AppUtils.encodeParams) and answers plain text or JSON (AppUtils.decodeResponse
 * returns the body unchanged): type 1 a key; type 2 a forecast for {@code lat,lng}; type 5 one
 * local day of {@code lat,lng,time}; type 4 a geocode by {@code address=} (search of the places
 * data by name) or {@code latlng=} (the nearest place). Any other type answers 400.
 * {@code /me?auth=} answers the place the server was started with.
 * <p>
 * Forecasts come from a simple deterministic model of latitude, longitude and time (Dark Sky
 * format: epoch seconds, °F, mph, hPa, inches/h). The zone is whole hours from the longitude.
 * The places are the app's {@code Famous_Cities} asset plus the per-country files in the
 * {@code cities/} folder beside it.
 */
public class StandInServer {
    private static final String PLACES_FILE = "src/main/assets/Famous_Cities";

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<>(); // country, city, lat, lng
    private final String[] home;

    private StandInServer(File placesFile, String homeCity) throws IOException {
        load(placesFile);
        File dir = new File(placesFile.getParentFile(), "cities");
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) load(f);
        home = places.stream().filter(p -> p[1].equalsIgnoreCase(homeCity)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No place named " + homeCity));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", this::proxy);
        server.createContext("/me", ex -> send(ex, 200, json(ipLookup())));
        server.start();
    }

    /** Starts the server with the places data found under the working directory. */
    public static StandInServer start(String homeCity) throws IOException {
        return start(new File(PLACES_FILE), homeCity);
    }

    /** Starts the server; the IP lookup answers {@code homeCity}, a city of the places data. */
    public static StandInServer start(File placesFile, String homeCity) throws IOException {
        return new StandInServer(placesFile, homeCity);
    }

    /** For example {@code http://127.0.0.1:41234}; it replaces both outside hosts. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (String row : text.split("\\[dev\\]")) {
            String[] c = row.replace("\"", "").split(";");
            if (c.length < 5) continue;
            String[] place = {c[1].trim(), c[2].trim(), c[3].trim(), c[4].trim()};
            if (places.stream().noneMatch(p -> label(p).equals(label(place)))) places.add(place);
        }
    }

    private void proxy(HttpExchange ex) throws IOException {
        try {
            String inner = param(ex.getRequestURI().getRawQuery(), "param");
            int r = inner.indexOf("&request=");
            String type = param(inner.substring(0, r), "type");
            String request = inner.substring(r + "&request=".length());
            String query = request.substring(request.indexOf('?') + 1);
            String[] at = request.substring(request.lastIndexOf('/') + 1).split(",");
            long now = System.currentTimeMillis() / 1000;
            if ("1".equals(type)) {
                send(ex, 200, "k" + Integer.toHexString((param(inner, "app_id") + param(inner, "version")).hashCode()));
            } else if ("2".equals(type)) {
                send(ex, 200, json(forecast(num(at[0]), num(at[1]), now, false)));
            } else if ("5".equals(type)) {
                send(ex, 200, json(forecast(num(at[0]), num(at[1]), Long.parseLong(at[2]), true)));
            } else if ("4".equals(type) && param(query, "address") != null) {
                send(ex, 200, json(search(param(query, "address"))));
            } else if ("4".equals(type) && param(query, "latlng") != null) {
                String[] ll = param(query, "latlng").split(",");
                send(ex, 200, json(nearest(num(ll[0]), num(ll[1]))));
            } else {
                send(ex, 400, "Unknown request");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "Bad request: " + e);
        }
    }

    // ---- geocoding and IP lookup

    private Map<String, Object> ipLookup() {
        String code = "";
        for (String cc : Locale.getISOCountries()) {
            if (new Locale("", cc).getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(home[0])) code = cc;
        }
        return obj("country_code", code, "country", home[0], "city", home[1],
                "latitude", num(home[2]), "longitude", num(home[3]));
    }

    private Map<String, Object> search(String address) {
        String q = fold(address.trim());
        List<Object> results = new ArrayList<>();
        for (String[] p : places) {
            if (!q.isEmpty() && fold(label(p)).contains(q) && results.size() < 10) {
                results.add(obj("formatted_address", label(p), "geometry",
                        obj("location", obj("lat", num(p[2]), "lng", num(p[3])))));
            }
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Map<String, Object> nearest(double lat, double lng) {
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLng = ((num(p[3]) - lng) % 360 + 540) % 360 - 180;
            double dx = dLng * Math.cos(Math.toRadians(lat)), dy = num(p[2]) - lat;
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = p;
            }
        }
        List<Object> components = list(
                obj("long_name", best[1], "short_name", best[1], "types", list("administrative_area_level_1", "political")),
                obj("long_name", best[0], "short_name", best[0], "types", list("country", "political")));
        return obj("results", list(obj("formatted_address", label(best), "address_components", components)),
                "status", "OK");
    }

    private static String label(String[] p) {
        return p[1].equals(p[0]) ? p[0] : p[1] + ", " + p[0];
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- the forecast model

    /**
     * Type 2 ({@code oneDay} false): currently at {@code time}, 49 hours from the current local
     * hour, 8 days from local midnight. Type 5: currently at {@code time}, the 24 hours of its
     * local day and that day.
     */
    private Map<String, Object> forecast(double lat, double lng, long time, boolean oneDay) {
        int off = (int) Math.max(-12, Math.min(14, Math.round(lng / 15)));
        long midnight = Math.floorDiv(time + off * 3600L, 86400) * 86400 - off * 3600L;
        long firstHour = oneDay ? midnight : Math.floorDiv(time, 3600) * 3600;
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < (oneDay ? 24 : 49); i++) hours.add(point(lat, lng, off, firstHour + i * 3600L));
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < (oneDay ? 1 : 8); d++) days.add(day(lat, lng, off, midnight + d * 86400L));
        return obj("latitude", lat, "longitude", lng,
                "timezone", off == 0 ? "Etc/GMT" : "Etc/GMT" + (off > 0 ? "-" : "+") + Math.abs(off),
                "offset", off, "currently", point(lat, lng, off, time),
                "hourly", obj("data", hours), "daily", obj("data", days),
                "flags", obj("sources", list("stand-in-model"), "units", "us"));
    }

    private Map<String, Object> point(double lat, double lng, int off, long t) {
        long day = Math.floorDiv(t + off * 3600L, 86400);
        double hour = Math.floorMod(t + off * 3600L, 86400) / 3600.0;
        double wet = hash(lat, lng, day, 1);
        double season = Math.cos(2 * Math.PI * (Math.floorMod(t, 31556952L) / 86400.0 - 200) / 365.2425);
        double c = 27 - 0.0065 * lat * lat + 0.22 * lat * season + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24)
                + 6 * (hash(lat, lng, day, 2) - 0.5) - 3 * wet;
        double humidity = clamp(0.35 + 0.55 * wet + 0.08 * Math.cos(2 * Math.PI * (hour - 5) / 24), 0.1, 0.98);
        double cloud = clamp(1.1 * wet - 0.1 + 0.15 * Math.sin(2 * Math.PI * hour / 24), 0, 1);
        double rain = wet > 0.6 ? clamp((wet - 0.6) * 2.5 * (0.6 + 0.4 * cloud), 0, 1) : 0;
        double wind = Math.max(0, 1 + 12 * hash(lat, lng, day, 3) + 3 * Math.sin(2 * Math.PI * (hour - 9) / 24));
        double sun = sinElevation(lat, lng, t);
        double f = c * 9 / 5 + 32;
        double feels = c >= 27 ? f + 10 * (humidity - 0.4) : c <= 10 ? f - 0.7 * wind : f;
        String icon = rain >= 0.5 ? (c <= 0 ? "snow" : c <= 2 ? "sleet" : "rain") : wind > 14 ? "wind"
                : humidity > 0.92 ? "fog" : cloud > 0.75 ? "cloudy"
                : (cloud > 0.35 ? "partly-cloudy-" : "clear-") + (sun > 0 ? "day" : "night");
        String summary = (humidity > 0.75 && c > 24 ? "Humid and " : "") + summaryOf(icon);
        // precipType is sent even when there is no rain; Dark Sky leaves it out when
        // precipIntensity is zero.
        return obj("time", t, "summary", summary, "icon", icon,
                "precipIntensity", rain * 0.06, "precipProbability", rain, "precipType", c <= 0 ? "snow" : "rain",
                "temperature", f, "apparentTemperature", feels, "dewPoint", (c - (1 - humidity) * 20) * 9 / 5 + 32,
                "humidity", humidity, "pressure", 1013 + 20 * (0.5 - wet) + 2 * Math.cos(Math.PI * hour / 6),
                "windSpeed", wind, "windBearing", (int) (hash(lat, lng, day, 4) * 360), "cloudCover", cloud,
                "uvIndex", (int) Math.round(Math.max(0, 11 * sun * (1 - 0.5 * cloud))));
    }

    private Map<String, Object> day(double lat, double lng, int off, long midnight) {
        Map<String, Object> noon = point(lat, lng, off, midnight + 12 * 3600);
        double max = -999, min = 999, feelsMax = -999, rain = 0;
        int uv = 0;
        for (int h = 0; h < 24; h++) {
            Map<String, Object> p = point(lat, lng, off, midnight + h * 3600L);
            max = Math.max(max, (double) p.get("temperature"));
            min = Math.min(min, (double) p.get("temperature"));
            feelsMax = Math.max(feelsMax, (double) p.get("apparentTemperature"));
            rain = Math.max(rain, (double) p.get("precipProbability"));
            uv = Math.max(uv, (int) p.get("uvIndex"));
        }
        double doy = Math.floorMod(midnight, 31556952L) / 86400.0;
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.2425));
        double halfDay = Math.toDegrees(Math.acos(clamp(-Math.tan(Math.toRadians(lat)) * Math.tan(decl), -1, 1))) / 15;
        double solarNoon = 12 + off - lng / 15;
        String icon = ((String) noon.get("icon")).replace("-night", "-day");
        Map<String, Object> d = obj("time", midnight, "summary", summaryOf(icon), "icon", icon,
                "sunriseTime", midnight + Math.round((solarNoon - halfDay) * 3600),
                "sunsetTime", midnight + Math.round((solarNoon + halfDay) * 3600),
                "temperatureMax", max, "temperatureMin", min, "apparentTemperatureMax", feelsMax,
                "precipProbability", rain, "precipIntensity", rain * 0.06, "uvIndex", uv);
        for (String k : new String[]{"precipType", "dewPoint", "humidity", "pressure", "windSpeed", "windBearing", "cloudCover"}) {
            d.put(k, noon.get(k));
        }
        return d;
    }

    private static String summaryOf(String icon) {
        switch (icon) {
            case "rain": return "Rain";
            case "snow": return "Snow";
            case "sleet": return "Sleet";
            case "wind": return "Windy";
            case "fog": return "Foggy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day": case "partly-cloudy-night": return "Partly Cloudy";
            default: return "Clear";
        }
    }

    private static double sinElevation(double lat, double lng, long t) {
        double doy = Math.floorMod(t, 31556952L) / 86400.0;
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.2425));
        double hourAngle = Math.toRadians(15 * (Math.floorMod(t, 86400) / 3600.0 + lng / 15 - 12));
        double phi = Math.toRadians(lat);
        return Math.sin(phi) * Math.sin(decl) + Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle);
    }

    /** A number in [0, 1) fixed by the place (to 0.1 degree), the local day and a salt. */
    private static double hash(double lat, double lng, long day, int salt) {
        long x = Math.round(lat * 10) * 0x9E3779B97F4A7C15L + Math.round(lng * 10) * 0xC2B2AE3D27D4EB4FL + day * 31 + salt;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        return ((x ^ (x >>> 31)) >>> 11) * 0x1.0p-53;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // ---- plumbing

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static double num(String s) {
        return Double.parseDouble(s.trim());
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(List.of(items));
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (o instanceof String) return "\"" + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        if (o instanceof Double) return String.valueOf(Math.round((Double) o * 10000) / 10000.0);
        return String.valueOf(o);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean isJson = body.startsWith("{");
        ex.getResponseHeaders().set("Content-Type", (isJson ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
