// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK (not served by
// any registry here): receives the map once it can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
