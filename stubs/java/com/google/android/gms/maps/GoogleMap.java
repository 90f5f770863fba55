// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK (not served by any
// registry here): a plain map without tiles that keeps its markers, camera position, my-location flag
// and listeners; a tap on its view goes to the map-click listener as the LatLng under the tap (Web
// Mercator around the camera target, 256 px tiles).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Called by the map's view for a tap at (x, y) in pixels of a view of the given size.
     */
    void tap(View view, float x, float y) {
        if (onMapClickListener == null) {
            return;
        }
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom);
        double cx = (cameraPosition.target.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(cameraPosition.target.latitude));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        double px = cx + x - view.getWidth() / 2.0;
        double py = cy + y - view.getHeight() / 2.0;
        double lon = px / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / worldSize))));
        onMapClickListener.onMapClick(new LatLng(lat, lon));
    }
}
