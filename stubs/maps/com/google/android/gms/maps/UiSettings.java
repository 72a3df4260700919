// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: the map's
// control switches, of which the app sets only the my-location button.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    // no controls are drawn
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
