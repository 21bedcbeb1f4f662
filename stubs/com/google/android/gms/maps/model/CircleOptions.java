// Stand-in for Google Maps' CircleOptions.
package com.google.android.gms.maps.model;

public class CircleOptions {
    public LatLng center;

    /**
     * Colors are ignored here; Maps stores them.
     */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
