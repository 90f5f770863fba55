package com.soldadex.tyte.data.api.model;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.soldadex.tyte.SoldaDex;

import java.util.List;

/**
 * One place suggested for the text typed into the location picker.
 */
public class AutoCompleteFeature {

    private static final String TAG = "AutoCompleteFeature";

    //! Accuracy given to a picked suggestion, in meters.
    private static final float ACCURACY = 19f;

    //! The text shown for the place.
    public String name;

    //! Coordinates, null when the server has none.
    public Double lat;
    public Double lon;

    /**
     * The suggestion as a location with address. Without coordinates the name is geocoded; the
     * listener gets null when that finds nothing.
     */
    public void getLocationWithFallbackGeocode(Response.Listener<AugmentedLocation> listener) {
        if (lat != null && lon != null) {
            AugmentedLocation.createWithAddress(new LatLng(lat, lon), ACCURACY, -1, listener);
            return;
        }
        new Thread(() -> {
            AugmentedLocation result = null;
            try {
                if (Geocoder.isPresent() && name != null) {
                    List<Address> found = new Geocoder(SoldaDex.APP()).getFromLocationName(name, 1);
                    if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
                        Address address = found.get(0);
                        Location location = new Location("tyte");
                        location.setLatitude(address.getLatitude());
                        location.setLongitude(address.getLongitude());
                        location.setAccuracy(ACCURACY);
                        result = new AugmentedLocation(location, address, -1);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "No location for " + name, e);
            }
            AugmentedLocation finalResult = result;
            new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(finalResult));
        }).start();
    }

    //! Shown in the suggestion list and written into the text field when picked.
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
