// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: a camera move,
// kept as its target (nothing is drawn, so the zoom is not kept).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
