/*
 * Checks and requests runtime permissions through the AndroidX compat helpers, shared as one
 * lazily created instance from getInstance.
 */
package com.weather.forecast.radar.widget.accurate.pro.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(23)
    public boolean hasPhoneStatePermission(Context context) {

        // True only when READ_PHONE_STATE is currently granted to this context.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

    }

    public void requestPhoneStatePermission(Context context) {

        // Only an Activity can show the system permission dialog, so any other context returns
        // without asking. The user's answer arrives in that activity's permission-result callback
        // with request code 1010.
        if (!(context instanceof Activity)) {
            return;
        }

        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE},
                1010);

    }

    @TargetApi(23)
    public boolean hasLocationPermissions(Context context) {
        int result1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both fine and coarse location must be granted; either one alone gives false.
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

}
