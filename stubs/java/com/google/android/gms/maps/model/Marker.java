// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK (not served by any
// registry here): a marker on a GoogleMap; remove() takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;

    /**
     * @param owner the marker list of the map that shows this marker
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        owner.remove(this);
    }
}
