// Stand-in for Google Play services' fused location provider, which needs the Google Play
// services app on the device. It hands on to the framework's LocationManager, GPS provider, and
// passes each fix to the listener on the main thread. A request through a client that is not
// connected throws IllegalStateException, as the real service does.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager = locationManager(client);
        android.location.LocationListener previous = client.locationRequests.remove(listener);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        client.locationRequests.put(listener, forward);
        // Only the interval is used; the priority and other request settings are ignored, unlike
        // the real provider.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, Looper.getMainLooper());
    }

    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
