// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: the callback
// that SupportMapFragment.getMapAsync hands the map to.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
