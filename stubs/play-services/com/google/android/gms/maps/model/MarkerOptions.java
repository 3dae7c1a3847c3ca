// Stand-in for Google Play services, which is absent here (see README): the members this app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Only drawing the marker uses it, and this map draws none. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
