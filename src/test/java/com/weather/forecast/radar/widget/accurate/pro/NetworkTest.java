/*
 * Runs the app's network requests against a local HTTP server and checks both the bodies the
 * callers parse and the error codes they receive. Requests go out through WeatherFetcher,
 * LocationFetcher or HttpRequestHelper, and answers come back to a recording RequestCallback. Each
 * test waits on that callback until something arrives. The "weather.server" system property
 * chooses which server the app contacts: some tests point it at a closed port or a throwaway
 * server, and always set it back to SERVER's base URL in a finally block so later tests are
 * unaffected.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.LocationNetwork;
import com.weather.forecast.radar.widget.accurate.pro.models.address.AddressLocation;
import com.weather.forecast.radar.widget.accurate.pro.models.address.Components;
import com.weather.forecast.radar.widget.accurate.pro.models.address.CurrentLocation;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.ResultSearch;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataDay;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.HttpRequestHelper;
import com.weather.forecast.radar.widget.accurate.pro.network.LocationFetcher;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherUrls;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's requests against the stand-in server, through the fetchers and HttpRequestHelper as
 * the screens and services call them, and the error answers those callers rest on.
 */
public class NetworkTest extends AppTestBase {
    /**
     * Query coordinates; the server's answers are checked against them, and NewsTest reads the
     * cached forecast under the same "21.0285,105.8542" key.
     */
    private static final double LAT = 21.0285, LNG = 105.8542;

    /** Records what a RequestCallback receives. */
    private static class Calls implements RequestCallback {
        final List<String> errors = new ArrayList<>();
        RequestType type;
        String body;
        String tag;

        @Override
        public void onRequestResponse(RequestType requestType, String responseText, String tag) {
            this.type = requestType;
            this.body = responseText;
            this.tag = tag;
        }

        @Override
        public void onRequestError(RequestType requestType, int errorCode, String errorMessage) {
            errors.add(requestType + " " + errorCode);
        }

        /**
         * True once either callback has fired, which lets one wait cover both the success and the
         * failure path.
         */
        boolean answered() {
            return body != null || !errors.isEmpty();
        }
    }

    /**
     * Returns the same Calls object so assertions can chain off the wait.
     */
    private static Calls await(Calls calls) {
        waitFor(calls::answered);
        return calls;
    }

    @Test
    public void forecastIsParsedAsTheAppParsesIt() {
        // Whole seconds before and after the request bracket the time the server sees, so the
        // first hourly and daily slots can be checked against real time.
        long before = System.currentTimeMillis() / 1000;
        Calls calls = new Calls();
        new WeatherFetcher(calls).fetchWeather15Min(LAT, LNG, 0);
        await(calls);
        long after = System.currentTimeMillis() / 1000;
        assertEquals(RequestType.WEATHER_REQUEST, calls.type);

        WeatherEntity weather = JsonParser.fromJson(calls.body, WeatherEntity.class);
        assertEquals(LAT, Double.parseDouble(weather.getLatitude()), 1e-9);
        assertEquals(TimeZone.getTimeZone(weather.getTimezone()).getRawOffset(),
                (int) (Float.parseFloat(weather.getOffset()) * 3600000.0f));
        double temperature = weather.getCurrently().getTemperature();
        assertTrue(temperature > 30 && temperature < 120);
        List<DataHour> hours = weather.getHourly().getData();
        assertTrue(hours.size() >= 25 && hours.get(0).getTime() <= after && before < hours.get(0).getTime() + 3600);
        List<DataDay> days = weather.getDaily().getData();
        assertTrue(days.size() >= 8 && days.get(0).getTime() <= after && before < days.get(0).getTime() + 86400);
        assertTrue(days.get(0).getSunriseTime() < days.get(0).getSunsetTime());
    }

    @Test
    public void daysForecastComesBackWithItsTime() {
        // The next UTC midnight minus 7 h. For example, now = 1700000000 s gives 19676 × 86400 −
        // 25200 = 1699981200.
        long day = (System.currentTimeMillis() / 1000 / 86400 + 1) * 86400 - 7 * 3600; // midnight at UTC+7
        Calls calls = new Calls();
        new WeatherFetcher(calls).requestHourlyWeather(LAT, LNG, day);
        await(calls);
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, calls.type);
        // The hourly request returns the requested day as its tag, so the caller can tell which
        // day an answer belongs to.
        assertEquals(String.valueOf(day), calls.tag);

        WeatherEntity weather = JsonParser.fromJson(calls.body, WeatherEntity.class);
        assertNotNull(weather.getCurrently());
        List<DataHour> hours = weather.getHourly().getData();
        assertEquals(24, hours.size());
        assertEquals(day, hours.get(0).getTime());
        assertEquals(day + 23 * 3600, hours.get(23).getTime());
    }

    @Test
    public void currentPlaceByIpFetchesTheKeyThenLooksUp() {
        Calls calls = new Calls();
        LocationFetcher fetcher = new LocationFetcher(calls);
        fetcher.detectLocation(app());
        // Loading is already true before any answer, so the flag is set synchronously when the
        // request starts. It is cleared again by the time the callback fires.
        assertTrue(fetcher.isLoading());
        await(calls);
        assertEquals(RequestType.CURRENT_LOCATION_IP, calls.type);
        assertFalse(fetcher.isLoading());
        // The key fetched in the first step is stored in preferences before the lookup runs.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(app()).isEmpty());

        LocationNetwork place = new Gson().fromJson(calls.body, LocationNetwork.class);
        assertEquals("Hanoi", place.getCity());
        assertEquals("Vietnam", place.getCountry());
        assertEquals("VN", place.country_code);
        assertEquals(LNG, place.getLongitude(), 1e-9);
    }

    @Test
    public void geocodesAnAddress() {
        Calls calls = new Calls();
        new HttpRequestHelper().sendGetRequestWithTag(WeatherUrls.buildGeocodeAddressUrl("rio de jan"),
                "SEARCH_ADDRESS", true, calls, RequestType.LOCATION_REQUEST, "rio de jan");
        await(calls);
        assertEquals(RequestType.LOCATION_REQUEST, calls.type);
        assertEquals("rio de jan", calls.tag);

        Address found = new Gson().fromJson(calls.body, ResultSearch.class).getResults().get(0);
        assertEquals("Rio de Janeiro, Brazil", found.getFormatted_address());
        assertEquals(-22.9068, found.getGeometry().getLocation().getLat(), 1e-9);
    }

    @Test
    public void geocodesALatLng() {
        Calls calls = new Calls();
        new HttpRequestHelper().sendGetRequestWithCallback(WeatherUrls.buildGeocodeLatLngUrl(48.86, 2.34),
                "GET_ADDRESS_FROM_LAT_LNG", true, calls, RequestType.ADDRESS_DETAILS);
        await(calls);
        assertEquals(RequestType.ADDRESS_DETAILS, calls.type);

        AddressLocation result = new Gson().fromJson(calls.body, CurrentLocation.class).getResults().get(0);
        assertEquals("Paris, France", result.getFormatted_address());
        List<String> types = new ArrayList<>();
        for (Components c : result.address_components) types.addAll(c.types);
        assertTrue(types.contains("administrative_area_level_1") && types.contains("country"));
    }

    @Test
    public void serverDownReachesTheErrorCallbacks() throws Exception {
        int closedPort;
        // Binding to port 0 and then closing the socket leaves a port that is known to be free, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort); // this test's app makes a new queue
        try {
            Calls helper = new Calls();
            new HttpRequestHelper().sendGetRequestWithCallback(WeatherUrls.buildGeocodeLatLngUrl(LAT, LNG),
                    "GET_ADDRESS_FROM_LAT_LNG", true, helper, RequestType.ADDRESS_DETAILS);
            // HttpRequestHelper's callback path reports 201 for ADDRESS_DETAILS, whereas the
            // fetchers below report -101.
            assertEquals(List.of("ADDRESS_DETAILS 201"), await(helper).errors);
            // A one-element array lets the lambda write its result. Null means the listener has
            // not run yet.
            Boolean[] ok = {null};
            new HttpRequestHelper().sendGetRequest(WeatherUrls.buildCurrentIpUrl(), "REQUEST_TAG_GET_KEY", true, (success, response) -> ok[0] = success);
            waitFor(() -> ok[0] != null);
            assertFalse(ok[0]);

            Calls weather = new Calls();
            new WeatherFetcher(weather).fetchWeather15Min(LAT, LNG, 0);
            assertEquals(List.of("WEATHER_REQUEST -101"), await(weather).errors);

            // The key step's error text is not taken for a key.
            Calls location = new Calls();
            new LocationFetcher(location).detectLocation(app());
            assertEquals(List.of("CURRENT_LOCATION_IP -101"), await(location).errors);
            // The key stays empty after the failed key step, so the lookup never ran with error
            // text used as the key.
            assertEquals("", PreferenceHelper.getApiKeyFindLocation(app()));
        } finally {
            System.setProperty("weather.server", SERVER.getBaseUrl());
        }
    }

    /** Starts a server on 127.0.0.1 that gives every request this body after the delay, and points the app at it. */
    private static HttpServer serve(String text, long delayMillis) throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            // Every path gets the same status 200 and a body with an exact length. The sleep runs
            // on the server's handler thread, so the delay is in real time, not in the main
            // looper's clock.
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Changes the target server for all later requests. Callers must restore the property and
        // stop the server in a finally block.
        System.setProperty("weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    @Test
    public void answersWithoutTheNeededFieldsAreErrors() throws Exception {
        // The body parses as JSON but lacks the fields the callers need, such as hourly data and a
        // country code. The fetchers must report -101 instead of passing it on.
        HttpServer other = serve("{\"currently\":{},\"error\":\"quota\"}", 0);
        try {
            Calls weather = new Calls();
            new WeatherFetcher(weather).fetchWeather15Min(LAT, LNG, 0);
            assertEquals(List.of("WEATHER_REQUEST -101"), await(weather).errors);

            // With a key stored, the lookup's answer must name a country code.
            PreferenceHelper.saveApiKeyFindLocation(app(), "k1");
            Calls location = new Calls();
            new LocationFetcher(location).detectLocation(app());
            assertEquals(List.of("CURRENT_LOCATION_IP -101"), await(location).errors);
        } finally {
            System.setProperty("weather.server", SERVER.getBaseUrl());
            other.stop(0);
        }
    }

    @Test
    public void repeatedRequestsAreRefused() {
        // A forecast saved 10 minutes ago is not asked again; one 16 minutes old is.
        Calls recent = new Calls();
        // The third argument is when the forecast was last saved, in milliseconds. At 10 minutes
        // old the refusal happens synchronously, so the errors are checked without waiting.
        new WeatherFetcher(recent).fetchWeather15Min(LAT, LNG, System.currentTimeMillis() - 10 * 60 * 1000L);
        assertEquals(List.of("WEATHER_REQUEST -101"), recent.errors);
        Calls stale = new Calls();
        new WeatherFetcher(stale).fetchWeather15Min(LAT, LNG, System.currentTimeMillis() - 16 * 60 * 1000L);
        // At 16 minutes old the request goes out and succeeds.
        assertTrue(await(stale).errors.isEmpty());

        // A second day's forecast while the first is pending is refused; the first still answers.
        Calls hourly = new Calls();
        WeatherFetcher fetcher = new WeatherFetcher(hourly);
        fetcher.requestHourlyWeather(LAT, LNG, 1700000000L);
        fetcher.requestHourlyWeather(LAT, LNG, 1700086400L);
        // The second call fails at once because the first is still pending. The tag confirms that
        // the one answer received belongs to the first day.
        assertEquals(List.of("WEATHER_REQUEST_HOURLY -101"), hourly.errors);
        waitFor(() -> hourly.body != null);
        assertEquals("1700000000", hourly.tag);
    }

    @Test
    public void daysForecastStillPendingAtTheTimeoutIsCancelled() throws Exception {
        // The server takes one real second to answer, while idleFor advances only the looper's
        // clock by 10 s. The fetcher's timeout therefore fires before any answer can arrive.
        HttpServer slow = serve("{\"timezone\":\"UTC\",\"hourly\":{}}", 1000);
        try {
            Calls hourly = new Calls();
            WeatherFetcher fetcher = new WeatherFetcher(hourly);
            fetcher.requestHourlyWeather(LAT, LNG, 1700000000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(List.of("WEATHER_REQUEST_HOURLY -101"), hourly.errors);
            // Gives the delayed answer time to reach the app. idle() then runs whatever it posted,
            // and the body staying null shows that a late answer to a cancelled request is
            // dropped.
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(hourly.body);
            // The timed-out request no longer blocks the next one.
            fetcher.requestHourlyWeather(LAT, LNG, 1700086400L);
            // The error count stays at 1, meaning the new request is not refused as a duplicate of
            // the timed-out one.
            assertEquals(1, hourly.errors.size());
        } finally {
            System.setProperty("weather.server", SERVER.getBaseUrl());
            slow.stop(0);
        }
    }
}
