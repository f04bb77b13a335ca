/*
 * Turns the Location passed in an intent into address text with the platform Geocoder and sends it
 * to the ResultReceiver in the same intent. Result code 0 carries an address and code 1 carries
 * the text "No address found". Each geocoded result is stored in PlaceStore under coordinates
 * rounded to four decimals, and when the Geocoder returns nothing or throws, the stored entry for
 * those coordinates is sent instead. AppUtils.isShortAddressEnabled decides whether the short or
 * the full name is sent.
 */
package com.weather.forecast.radar.widget.accurate.pro.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    /**
     * Set from each intent before any deliverResult call, which depends on it.
     */
    protected ResultReceiver receiver;

    public FetchAddressIntentService() {
        super(FetchAddressIntentService.class.getSimpleName());
    }

    /**
     * Fallback lookup from the store. "#.####" drops trailing zeros, so 21.028511 becomes
     * "21.0285" and 105.8 stays "105.8", which matches the keys written after a geocode.
     */
    private void lookupAddress(Location loc){
        DecimalFormat decimalFormat = new DecimalFormat("#.####");
        GeoPlace place = PlaceStore.getSavedPlace(this, decimalFormat.format(loc.getLatitude()), decimalFormat.format(loc.getLongitude()));
        if (place != null) {
            // The short name is sent when the flag is false and the full name when it is true, the
            // same choice as in onHandleIntent.
            if(!AppUtils.isShortAddressEnabled(this)) {
                deliverResult(0, place.short_address_name);
            } else {
                deliverResult(0, place.full_address_name);
            }
        } else {
            deliverResult(1, "No address found");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent has neither a location nor a receiver, so nothing is sent.
        if (intent == null) {
            return;
        }

        try {
            // With no location, the geocoder call throws a NullPointerException. The middle catch
            // then calls lookupAddress, which throws again, and the outer catch ends the request
            // without sending a result.
            Location loc = intent.getParcelableExtra("com.weather.forecast.radar.widget.accurate.pro.LOCATION_DATA_EXTRA");
            Geocoder geocoder;
            try {
                geocoder = new Geocoder(this, Locale.getDefault());
                this.receiver = intent.getParcelableExtra("com.weather.forecast.radar.widget.accurate.pro.RECEIVER");
                List<Address> addresses = null;
                try {
                    // Asks for at most one match. An IOException or an invalid coordinate leaves
                    // addresses null, which leads to the stored fallback.
                    addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException ignored) {
                }

                // Handle case where no address was found.
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                if (addresses == null || addresses.size() == 0) {
                    lookupAddress(loc);
                } else {
                    android.location.Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> catchAddressFragments = new ArrayList<>();
                    try {
                        // Collects every address line from index 0 through the maximum index. An
                        // exception keeps the lines read so far.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    }catch (Exception e){

                    }

                    // The short name is the last two lines, and only when there are more than two.
                    // Lines A, B, C give short "B, C" and full "A, B, C", while one or two lines
                    // give an empty short name.
                    if(addressFragments.size() >2){
                        catchAddressFragments.add(addressFragments.get(addressFragments.size()-2));
                        catchAddressFragments.add(addressFragments.get(addressFragments.size()-1));
                    }

                    String fullAddressName = TextUtils.join(", ", addressFragments);
                    String shortName = TextUtils.join(", ", catchAddressFragments);
                    if(!AppUtils.isShortAddressEnabled(this)) {
                        deliverResult(0, shortName);
                    } else {
                        deliverResult(0, fullAddressName);
                    }
                    // The result is stored after it is sent, so the next failed geocode for the
                    // same rounded coordinates can reuse both names.
                    GeoPlace place = new GeoPlace();
                    place.latitude = decimalFormat.format(loc.getLatitude());
                    place.longitude = decimalFormat.format(loc.getLongitude());
                    place.full_address_name = fullAddressName;
                    place.short_address_name = shortName;
                    PlaceStore.savePlace(this, place);
                }
            } catch (Exception e) {
                lookupAddress(loc);
            }
        } catch (Exception ignored) {
        }
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.radar.widget.accurate.pro.RESULT_DATA_KEY", message);
        // Throws if the intent carried no receiver.
        this.receiver.send(resultCode, bundle);
    }
}
