/*
 * Refreshes cached forecasts for the home-screen widgets as background work. onHandleWork picks
 * the addresses, then hands them to an AddressFetch on the main thread. AddressFetch requests them
 * one at a time and moves on after each answer or error. The worker thread blocks on a
 * CountDownLatch, which AddressFetch releases after the last address.
 * WidgetStore.pendingAddressIds is shared state: filled when the fetch starts and emptied address
 * by address.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestCallback;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.widgets.WidgetStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the forecast the widgets show. The intent names one address (extra ADDRESS_ENTITY, or
 * its "lat,lng" id in ADDRESS_ENTITY_ID); with neither, every saved address is fetched. A
 * WIDGET_REFRESH intent always asks the server; otherwise data younger than 30 minutes is kept.
 * Each result is saved under the address id, then the id leaves WidgetStore's pending list and
 * refresh state and all widgets are redrawn, on success and on failure alike.
 */
public class WidgetService extends JobIntentService {
    /**
     * JobIntentService requires the same job id on every enqueueWork call for this class.
     */
    private static final int JOB_ID = 104655;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Context context = getApplicationContext();
        final List<Address> addresses = findAddresses(context, intent);
        // Only an extra whose value is exactly "WIDGET_REFRESH" forces a fresh request; a missing
        // extra gives false.
        final boolean refresh = "WIDGET_REFRESH".equals(intent.getStringExtra("WIDGET_REFRESH"));
        // Counted down once, when AddressFetch moves past the last address.
        final CountDownLatch done = new CountDownLatch(1);
        // Volley answers on the main thread, and WeatherFetcher needs a looper thread, so the
        // requests run there one after another; the worker waits until the last one is handled.
        Runnable start = new Runnable() {
            @Override
            public void run() {
                new AddressFetch(context, addresses, refresh, done).next();
            }
        };
        // Waiting here would block the thread that delivers the responses, so the chain is started
        // and the method returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(start);
        try {
            // Waits at most 60 seconds. After that the method returns while any remaining requests
            // keep running on the main thread.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    private static List<Address> findAddresses(Context context, Intent intent) {
        List<Address> result = new ArrayList<>();
        Object entity = intent.getSerializableExtra("ADDRESS_ENTITY");
        String id = intent.getStringExtra("ADDRESS_ENTITY_ID");
        // An Address serialized into the intent is the only candidate; otherwise every saved
        // address is a candidate.
        List<Address> candidates = entity instanceof Address
                ? Collections.singletonList((Address) entity) : ApplicationModules.getAddressList(context);
        for (Address address : candidates) {
            // Skipped because next() reads the latitude and longitude without null checks.
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                continue;
            }
            // With an entity extra or no id, every candidate with a location is kept. Otherwise
            // only the address whose id matches, e.g. "10.5,106.7", is kept.
            if (entity != null || id == null || id.isEmpty() || id.equals(ApplicationModules.getAddressId(address))) {
                result.add(address);
            }
        }
        return result;
    }

    /**
     * Fetches the addresses in turn on the main thread. Requests share one Volley tag, so the next
     * one is only sent once the previous has answered.
     */
    private static class AddressFetch implements RequestCallback {
        private final Context context;
        private final List<Address> addresses;
        private final boolean refresh;
        private final CountDownLatch done;
        /**
         * Starts at -1 so the first next() moves to index 0.
         */
        private int index = -1;
        /**
         * Id of the address in flight; the callbacks use it to save the data and clear its pending
         * state.
         */
        private String addressId;

        AddressFetch(Context context, List<Address> addresses, boolean refresh, CountDownLatch done) {
            this.context = context;
            this.addresses = addresses;
            this.refresh = refresh;
            this.done = done;
            for (Address address : addresses) {
                String id = ApplicationModules.getAddressId(address);
                // Every id is marked pending before any request goes out, and only once even if
                // the list repeats an address.
                if (!WidgetStore.pendingAddressIds.contains(id)) {
                    WidgetStore.pendingAddressIds.add(id);
                }
            }
        }

        void next() {
            index++;
            // Also true at once for an empty list, so the latch is released without any request.
            if (index >= addresses.size()) {
                done.countDown();
                return;
            }
            Address address = addresses.get(index);
            addressId = ApplicationModules.getAddressId(address);
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            WeatherEntity cached = ApplicationModules.getInstance().getWeatherData(context, addressId);
            WeatherFetcher fetcher = new WeatherFetcher(RequestType.WIDGET_WEATHER, this);
            // A forced refresh, or no cached entry, passes 0 as the last-update time. Otherwise
            // the cached entry's updatedTime goes to the 30-minute fetch.
            if (refresh || cached == null) {
                fetcher.fetchWeather15Min(lat, lng, 0L);
            } else {
                fetcher.fetchWeather30Min(lat, lng, cached.getUpdatedTime());
            }
        }

        @Override
        public void onRequestResponse(RequestType requestType, String responseText, String tag) {
            try {
                // A null result saves nothing. A parse exception is printed and also saves
                // nothing, but the address is still finished below.
                WeatherEntity entity = JsonParser.fromJson(responseText, WeatherEntity.class);
                if (entity != null) {
                    // Save time in milliseconds; a later run passes it to fetchWeather30Min.
                    entity.setUpdatedTime(System.currentTimeMillis());
                    entity.setAddressFormatted(addresses.get(index).getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(context, addressId, entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishAddress();
        }

        @Override
        public void onRequestError(RequestType requestType, int errorCode, String errorMessage) {
            finishAddress();
        }

        private void finishAddress() {
            // The redraw comes after the address leaves the pending list and refresh state. next()
            // comes last, so only one request is ever in flight.
            WidgetStore.pendingAddressIds.remove(addressId);
            WidgetStore.clearRefreshFor(addressId);
            AppUtils.updateWidgets(context);
            next();
        }
    }
}
