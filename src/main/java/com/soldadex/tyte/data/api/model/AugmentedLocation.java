package com.soldadex.tyte.data.api.model;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.soldadex.tyte.SoldaDex;

import java.util.List;

/**
 * A location with the address found for it and the id of the position stored on the server.
 */
public class AugmentedLocation implements Parcelable {

    private static final String TAG = "AugmentedLocation";

    public Location location;

    //! null when no address was found.
    public Address address;

    //! Id of the stored position, -1 or 0 when it is not stored.
    public int pid;

    public AugmentedLocation(Location location, Address address, int pid) {
        this.location = location;
        this.address = address;
        this.pid = pid;
    }

    /**
     * Looks up the address of the coordinates off the main thread and hands the location to the
     * listener on the main thread, without address if none was found.
     *
     * @param accuracy accuracy of the location in meters
     */
    public static void createWithAddress(LatLng latLng, float accuracy, int pid, Response.Listener<AugmentedLocation> listener) {
        Location location = new Location("tyte");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        location.setAccuracy(accuracy);
        new Thread(() -> {
            Address address = null;
            try {
                if (Geocoder.isPresent()) {
                    List<Address> found = new Geocoder(SoldaDex.APP()).getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (found != null && !found.isEmpty())
                        address = found.get(0);
                }
            } catch (Exception e) {
                Log.w(TAG, "No address for " + latLng, e);
            }
            AugmentedLocation result = new AugmentedLocation(location, address, pid);
            new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(result));
        }).start();
    }

    //! The region of the address: its locality, else its district or state.
    public String region() {
        if (address == null)
            return null;
        if (!TextUtils.isEmpty(address.getLocality()))
            return address.getLocality();
        if (!TextUtils.isEmpty(address.getSubAdminArea()))
            return address.getSubAdminArea();
        return address.getAdminArea();
    }

    public String getCity() {
        return address != null ? address.getLocality() : null;
    }

    //! The address lines joined by ", ", empty without address.
    public String formattedAddress() {
        if (address == null)
            return "";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (TextUtils.isEmpty(line))
                continue;
            if (result.length() > 0)
                result.append(", ");
            result.append(line);
        }
        if (result.length() == 0) {
            // No lines: locality and country.
            if (!TextUtils.isEmpty(address.getLocality()))
                result.append(address.getLocality());
            if (!TextUtils.isEmpty(address.getCountryName())) {
                if (result.length() > 0)
                    result.append(", ");
                result.append(address.getCountryName());
            }
        }
        return result.toString();
    }

    protected AugmentedLocation(Parcel in) {
        location = in.readParcelable(Location.class.getClassLoader());
        address = in.readParcelable(Address.class.getClassLoader());
        pid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeParcelable(address, flags);
        dest.writeInt(pid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AugmentedLocation> CREATOR = new Creator<AugmentedLocation>() {
        @Override
        public AugmentedLocation createFromParcel(Parcel in) {
            return new AugmentedLocation(in);
        }

        @Override
        public AugmentedLocation[] newArray(int size) {
            return new AugmentedLocation[size];
        }
    };
}
