// Stand-in for Google Maps' MarkerOptions: how a new marker should be placed.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String snippet;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
