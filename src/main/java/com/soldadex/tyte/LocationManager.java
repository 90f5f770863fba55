package com.soldadex.tyte;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldadex.tyte.data.api.model.AugmentedLocation;
import com.soldadex.tyte.utils.PermissionUtil;

/**
 * Follows the device position through the system location service while the session runs, and
 * keeps the last fix.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";

    /**
     * Updates are asked for at most every minute or 50 metres.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    private static android.location.LocationManager systemManager;
    private static Location lastLocation;
    private static boolean listening = false;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (isBetter(location)) lastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    static void init(Context context) {
        systemManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        start();
    }

    /**
     * Starts the updates; without a location permission nothing happens.
     */
    static void start() {
        if (listening || systemManager == null || !hasPermission()) return;
        try {
            for (String provider : systemManager.getProviders(true)) {
                Location known = systemManager.getLastKnownLocation(provider);
                if (known != null && isBetter(known)) lastLocation = known;
                systemManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
            }
            listening = true;
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "no location updates: " + e);
        }
    }

    /**
     * The session is suspended: no more position updates until it continues.
     */
    public static void SessionSuspended() {
        if (listening && systemManager != null) {
            systemManager.removeUpdates(listener);
        }
        listening = false;
    }

    @Nullable
    static AugmentedLocation getLastKnownLocation() {
        return lastLocation == null ? null : new AugmentedLocation(lastLocation, null, -1);
    }

    private static boolean hasPermission() {
        return PermissionUtil.iHavePermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || PermissionUtil.iHavePermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * A fix more than two minutes newer always wins; otherwise the more accurate one is kept.
     */
    private static boolean isBetter(Location location) {
        if (lastLocation == null || location.getTime() - lastLocation.getTime() > 2 * 60 * 1000) return true;
        return location.getAccuracy() <= lastLocation.getAccuracy();
    }
}
