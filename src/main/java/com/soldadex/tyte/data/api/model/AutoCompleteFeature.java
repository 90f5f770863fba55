package com.soldadex.tyte.data.api.model;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.soldadex.tyte.SoldaDex;

import java.util.List;
import java.util.Locale;

/**
 * One place suggested for the text typed into the location picker.
 */
public class AutoCompleteFeature {

    private static final String TAG = "AutoCompleteFeature";

    //! Accuracy given to a picked suggestion, in meters.
    private static final float ACCURACY = 19f;

    //! The place's name, e.g. its city.
    public String name;

    //! Region, country and postal code of the place; any may be null.
    public String region;
    public String country;
    public String countryCode;
    public String zip;

    //! The text shown for the place, e.g. "Berlin, Berlin, Germany".
    public String label;

    //! Coordinates, null when the server has none.
    public Double lat;
    public Double lon;

    /**
     * The suggestion as a location with address. A suggestion with coordinates carries its own
     * address; without them the name is geocoded, and the listener gets null when that finds
     * nothing.
     */
    public void getLocationWithFallbackGeocode(Response.Listener<AugmentedLocation> listener) {
        if (lat != null && lon != null) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, toString());
            address.setLocality(name);
            address.setAdminArea(region);
            address.setCountryName(country);
            address.setCountryCode(countryCode);
            address.setPostalCode(zip);
            address.setLatitude(lat);
            address.setLongitude(lon);
            Location location = new Location("tyte");
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(ACCURACY);
            listener.onResponse(new AugmentedLocation(location, address, -1));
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
        if (label != null)
            return label;
        return name != null ? name : "";
    }
}
