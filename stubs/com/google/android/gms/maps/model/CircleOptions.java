// Stand-in for Google Maps' CircleOptions.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;
    public int strokeColor;
    public int fillColor;

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
