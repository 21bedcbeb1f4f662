// Stand-in for Google Maps' GoogleMap (a map renderer, which can't run here): it draws nothing
// and keeps what it was last asked to draw, in fields that a test can read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

public class GoogleMap {
    public MarkerOptions marker;
    public PolygonOptions polygon;
    public CircleOptions circle;
    public boolean myLocationEnabled;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final UiSettings uiSettings = new UiSettings();

    public void clear() {
        marker = null;
        polygon = null;
        circle = null;
    }

    /**
     * Keeps only the last marker, unlike the real map, which draws every one added.
     */
    public void addMarker(MarkerOptions options) {
        marker = options;
    }

    public void addPolygon(PolygonOptions options) {
        polygon = options;
    }

    public void addCircle(CircleOptions options) {
        circle = options;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
