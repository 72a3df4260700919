// Stand-in for the Google Maps Android SDK (Play services), which cannot run here: a marker that
// keeps the state it was given; markers are compared by identity.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.onMap = onMap;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    // takes the marker off the map that holds it
    public void remove() {
        onMap.remove(this);
    }

    // no info window is drawn
    public void showInfoWindow() {
    }

    // For tests: the image, which the real marker does not give back.

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
