// Stand-in for Play services: the fused location client; it hands on the fixes of Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager manager;
    private final Map<LocationCallback, Listener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * High accuracy listens to GPS and network, anything else to network only, never faster than
     * the fastest interval. The callback runs on looper (the caller's one if null) and first hears
     * whether any of those providers is on. Asking again for the same callback replaces the request.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Listener listener = new Listener(callback, request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER});
        listeners.put(callback, listener);
        for (String provider : listener.providers) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
            }
        }
        new Handler(looper != null ? looper : Looper.myLooper()).post(listener);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Listener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }

    private class Listener implements LocationListener, Runnable {

        final LocationCallback callback;
        final String[] providers;
        Boolean available;

        Listener(LocationCallback callback, String[] providers) {
            this.callback = callback;
            this.providers = providers;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(location));
        }

        @Override
        public void onProviderEnabled(String provider) {
            run();
        }

        @Override
        public void onProviderDisabled(String provider) {
            run();
        }

        /**
         * Reports availability when it first becomes known or changes, unless the updates were
         * removed meanwhile.
         */
        @Override
        public void run() {
            boolean on = false;
            for (String provider : providers) {
                on |= manager.isProviderEnabled(provider);
            }
            if (listeners.get(callback) == this && !Boolean.valueOf(on).equals(available)) {
                available = on;
                callback.onLocationAvailability(new LocationAvailability(on));
            }
        }
    }
}
