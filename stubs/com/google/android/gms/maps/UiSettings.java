// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * The button setting is ignored here, unlike the real class.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
