/*
 * Wraps the Google Play services fused location client so that subclasses receive location fixes
 * through onLocationUpdated, and reports GPS provider on/off changes to an optional listener. The
 * client is built in the constructor only when Play services are available and GPS is on;
 * otherwise it stays null until startLocationUpdates builds it, and it connects only when start
 * runs. onActivityStart registers a provider-change receiver and connects. onConnected then pushes
 * the last known location if it is usable and asks for one fresh high-accuracy fix. onActivityStop
 * unregisters the receiver, removes updates and disconnects.
 */
package be.alrator.android.partenamut.util;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Null until initClient runs; every method that uses it checks for null first.
     */
    private GoogleApiClient mLocationClient;

    private Context mApplicationContext;

    /**
     * Holds either the last known location read in onConnected or the latest fix from
     * onLocationChanged, and may be null.
     */
    private Location mLocation;

    private LocationManager mLocationManager;

    private BroadcastReceiver mProviderChangeReceiver;

    /**
     * Last GPS state seen by the receiver, starting at false, so the first broadcast that finds
     * GPS on reports true even if GPS was already on.
     */
    private boolean mGPSEnabled;

    private OnGPSHardwareStatusChange mListener;

    public void setOnGPSHardwareStatusChange(OnGPSHardwareStatusChange listener) {
        this.mListener = listener;
    }

    public interface OnGPSHardwareStatusChange {
        void onGPSHardwareStatusChanged(boolean newGPSStatus);
    }

    public LocationHelper(Context applicationContext, OnGPSHardwareStatusChange listener) {
        mListener = listener;
        mApplicationContext = applicationContext;
        mLocationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);

        // If either check fails, mLocationClient stays null, so start, stop and pause do nothing
        // until startLocationUpdates creates the client.
        if (areServicesAvailable() && isGPSEnabled()){
            initClient();
        }
    }
    /**
     * Asks the LocationManager on every call instead of reading mGPSEnabled, so the answer is
     * current even when no broadcast has arrived.
     */
    public boolean isGPSEnabled(){
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Unlike the receiver, this reports the current state even when it has not changed.
     */
    public void checkGPSStatus(){
        if (mListener != null){
            mListener.onGPSHardwareStatusChanged(isGPSEnabled());
        }
    }

    /**
     * Building does not connect; the client only connects in start, which leads to onConnected.
     */
    private void initClient() {
        mLocationClient = new GoogleApiClient.Builder(mApplicationContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public boolean areServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mApplicationContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // get updated on location
        Log.i("Connection success", "Connected !");

        // The result can be null when no fix is cached, which isCurrentLocationValid covers.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

        if (isCurrentLocationValid()){
            Log.i("Connection success", "Current location valid, sending onLocationUpdated ! lat="+mLocation.getLatitude() + " lng="+mLocation.getLongitude());
            onLocationUpdated(mLocation);
        }
        if (isGPSEnabled()){
            startLocationUpdates();
        }
    }

    /**
     * A null client is only built here, with no request sent, so start must follow before
     * onConnected sends the request. A client that exists but is not connected gets nothing.
     */
    public void startLocationUpdates(){
        if (mLocationClient == null){
            initClient();
        } else if (mLocationClient.isConnected()){
            // Both coarse and fine permission must be granted, or no request is sent.
            if (EasyPermissions.hasPermissions(mApplicationContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setSmallestDisplacement(0);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // One update per request, so each call yields at most one onLocationChanged, after
                // which the request ends.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, locationRequest, this);
            }
        }
    }

    private void stopLocationUpdates() {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int cause) {

    }


    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        onLocationUpdated(mLocation);
    }

    public abstract void onLocationUpdated(Location location);

    /**
     * The client stays connected, so startLocationUpdates can resume without reconnecting.
     */
    public void pause() {
        stopLocationUpdates();
    }

    /**
     * Updates are removed first because stopLocationUpdates only acts on a connected client.
     */
    public void stop() {
        stopLocationUpdates();
        if (mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.disconnect();
        }
    }

    public void start() {
        if (mLocationClient != null && !mLocationClient.isConnected()) {
            mLocationClient.connect();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it keeps stop from being skipped.
     */
    public void onActivityStop(Activity activity) {
        if (mProviderChangeReceiver != null){
            try {
                activity.unregisterReceiver(mProviderChangeReceiver);
            } catch (Exception e){

            }
        }

        stop();
    }

    /**
     * The receiver exists only when a listener was set, so without one no broadcast is registered.
     */
    public void onActivityStart(Activity activity){
        registerGPSHardwareConnectionChange();

        if (mProviderChangeReceiver != null){

            activity.registerReceiver(mProviderChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }
        start();
    }

    /**
     * Created once and reused across activity start and stop cycles.
     */
    public void registerGPSHardwareConnectionChange() {
        if (mProviderChangeReceiver == null && mListener != null) {
            mProviderChangeReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Edge-triggered: the listener hears only real transitions, not every
                        // providers-changed broadcast.
                        if (!mGPSEnabled) {
                            mGPSEnabled = true;
                            if (mListener != null) {
                                mListener.onGPSHardwareStatusChanged(true);
                            }
                            Log.i("Provider", "GPS enabled");
                        }
                    } else {
                        if (mGPSEnabled) {
                            mGPSEnabled = false;
                            if (mListener != null) {
                                mListener.onGPSHardwareStatusChanged(false);
                            }
                            Log.i("Provider", "GPS disabled");
                        }
                    }
                }
            };
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * A latitude or longitude of exactly 0 counts as invalid, so lat 50.85 with lng 0 is rejected.
     */
    public boolean isCurrentLocationValid() {
        return mLocation == null ? false : mLocation.getLatitude() != 0 && mLocation.getLongitude() != 0;
    }


}
