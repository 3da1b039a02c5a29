// Stand-in for Google Play services' LocationServices (that library is only a client of the Play
// services app, which these machines lack). The fused location API hands the work on to the
// platform's LocationManager: without a location permission the last fix throws SecurityException;
// it is the newest last-known location of the enabled providers, and updates come from the enabled
// providers until they are removed.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * No check that the client is connected, unlike Play services, which throws
         * IllegalStateException for a client not yet connected.
         */
        public Location getLastLocation(GoogleApiClient client) {
            if (client.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && client.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
            LocationManager lm = manager(client);
            Location newest = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener platformListener = listener::onLocationChanged;
            listeners.put(listener, platformListener);
            LocationManager lm = manager(client);
            for (String provider : lm.getProviders(true)) {
                // Callbacks always run on the main looper, whereas Play services calls back on the
                // looper of the thread that made the request.
                lm.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = listeners.remove(listener);
            if (platformListener != null) {
                manager(client).removeUpdates(platformListener);
            }
        }
    }
}
