// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps SDK (not served by
// any registry here): the point the camera looks at and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
