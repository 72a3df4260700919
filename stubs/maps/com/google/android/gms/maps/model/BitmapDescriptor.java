// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: a marker image,
// remembering the drawable resource it was made from (0 for one made from a bitmap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // For tests: the drawable resource the image was made from.
    public int getResourceId() {
        return resourceId;
    }
}
