/*
 * Builds request URLs for location and weather lookups. buildIpFindUrl targets an IP lookup
 * service directly. Every other builder writes a short query string and runs it through
 * AppUtils.encodeParams. That string holds version=1, a type number, the package name as app_id
 * and the upstream URL in request=. The result is sent as the single param of one proxy endpoint.
 */
package com.weather.forecast.radar.widget.accurate.pro.network;

import com.utility.DebugLog;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;

public class WeatherUrls {
    public static String buildIpFindUrl(String key){
        // The key is appended unescaped, so it has to be URL-safe already.
        return "https://ipfind.co/me?auth=" + key;
    }

    public static String buildGeocodeAddressUrl(String query) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");
        url.append("&app_id=").append("com.weather.forecast.radar.widget.accurate.pro");
        url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // Only the free-text address is escaped, via AppUtils.encodeAddress; the rest of the
        // string reaches encodeParams as written.
        url.append("address=").append(AppUtils.encodeAddress(query));
        url.append("&key=API_KEY");
        String params = AppUtils.encodeParams(url.toString());
        // Logs the string before encoding, not the final URL.
        DebugLog.loge("URL: " + url.toString());
        return ("https://api.weather-proxy.example/api.php?param=" + params).trim();
    }

    public static String buildCurrentIpUrl() {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=1");
        url.append("&app_id=").append("com.weather.forecast.radar.widget.accurate.pro");
        url.append("&request=https://ipfind.co/me?auth=API_KEY");
        String params = AppUtils.encodeParams(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return ("https://api.weather-proxy.example/api.php?param=" + params).trim();
    }

    public static String buildGeocodeLatLngUrl(double lat, double lng) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=4");
        url.append("&app_id=").append("com.weather.forecast.radar.widget.accurate.pro");
        url.append("&request=https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates use Java's double formatting. 21.0285 and 105.8542 give
        // latlng=21.0285,105.8542, while a magnitude below 0.001 is written in exponent form, such
        // as 1.0E-4.
        url.append("latlng=").append(lat).append(",").append(lng);
        url.append("&key=API_KEY");
        String params = AppUtils.encodeParams(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return ("https://api.weather-proxy.example/api.php?param=" + params).trim();
    }

    public static String buildForecastUrl(double lat, double lng) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=2");
        url.append("&app_id=").append("com.weather.forecast.radar.widget.accurate.pro");
        url.append("&request=https://api.forecast.io/forecast/API_KEY/");
        // Coordinates go into the path rather than a query parameter, for example ending in
        // /10.5,106.7.
        url.append(lat).append(",").append(lng);

        String params = AppUtils.encodeParams(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return ("https://api.weather-proxy.example/api.php?param=" + params).trim();
    }

    public static String buildForecastTimeUrl(double lat, double lng, long time) {
        StringBuilder url = new StringBuilder();
        url.append("version=1&");
        url.append("type=5");
        url.append("&app_id=").append("com.weather.forecast.radar.widget.accurate.pro");
        url.append("&request=https://api.forecast.io/forecast/API_KEY/");
        url.append(lat).append(",").append(lng);
        // The time becomes a third comma-separated value after the coordinates, for example
        // 10.5,106.7,1500000000.
        url.append(",").append(time);
        String params = AppUtils.encodeParams(url.toString());
        DebugLog.loge("URL: " + url.toString());
        return ("https://api.weather-proxy.example/api.php?param=" + params).trim();
    }
}
