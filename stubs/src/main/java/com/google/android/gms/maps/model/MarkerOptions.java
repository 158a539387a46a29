// Stand-in for Play services Maps' MarkerOptions: the values of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Unlike Play services, it has no snippet, rotation or draggable options and no getters.
 */
public final class MarkerOptions {

    String title;
    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;
    BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
