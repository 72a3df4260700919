// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: a camera move,
// kept as a target and a zoom (NaN when the zoom stays as it is).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
