// Stand-in for the fused location provider of Play services: it hands on to Android's
// LocationManager (GPS and network providers) and forwards each fix to the app's listener. Like
// the library, it refuses a client that is not connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationListener, List<android.location.LocationListener>> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the GPS and network providers' last known fixes, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager(client).getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Listens on each enabled provider (GPS only for high accuracy) and ends after the request's
     * number of updates. A new request for the same listener replaces the old one.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkConnected(client);
        removeLocationUpdates(client, listener);
        final List<android.location.LocationListener> forwarders = new ArrayList<>();
        final int[] updatesLeft = {request.getNumUpdates()};
        for (String provider : PROVIDERS) {
            if (!manager(client).isProviderEnabled(provider)
                    || (provider.equals(LocationManager.GPS_PROVIDER) && request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                continue;
            }
            android.location.LocationListener forwarder = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (registrations.get(listener) != forwarders) {
                        return;
                    }
                    if (--updatesLeft[0] <= 0) {
                        removeLocationUpdates(client, listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            forwarders.add(forwarder);
            // The minimum time is always 0, so fixes come as fast as the providers give them, and
            // they always arrive on the main looper; the real fused provider paces fixes by the
            // request's interval and calls back on the calling thread's looper.
            manager(client).requestLocationUpdates(provider, 0L, request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
        }
        registrations.put(listener, forwarders);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> forwarders = registrations.remove(listener);
        if (forwarders != null) {
            for (android.location.LocationListener forwarder : forwarders) {
                manager(client).removeUpdates(forwarder);
            }
        }
    }
}
