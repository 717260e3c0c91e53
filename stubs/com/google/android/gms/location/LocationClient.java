/*
 * Stand-in for the old Google Play Services location client, which no reachable registry serves.
 * It hands the work on to Android's own LocationManager and its GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private android.location.LocationListener mUpdates;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect() {
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        if (mUpdates != null) {
            mLocationManager.removeUpdates(mUpdates);
            mUpdates = null;
        }
    }

    /**
     * Each GPS fix reaches the listener, at most once every interval of the request.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        disconnect();
        mUpdates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0, mUpdates);
    }
}
