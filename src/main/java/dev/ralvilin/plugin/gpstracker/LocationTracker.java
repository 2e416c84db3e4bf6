/*
 * Wraps a Google Play services client for the fused location provider. It connects at
 * construction, and once connected with fine-location permission it reads the last known fix and
 * subscribes to periodic high-accuracy updates. Every fix, from getLocation or from
 * onLocationChanged, is written to shared preferences as a "latitude,longitude" string under the
 * same key. checkLocationEnabled asks the settings API whether device settings meet the request;
 * it re-reads the location on success, or starts the system resolution dialog when an activity is
 * set. calculateDistance is a static helper that turns two such strings into a distance in meters.
 */
package dev.ralvilin.plugin.gpstracker;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class LocationTracker implements ResultCallback<LocationSettingsResult>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Updates normally arrive every REQUEST_INTERVAL (60 s), but the provider may deliver them as
     * often as every 20 s when fixes are available sooner.
     */
    private static final int FASTEST_INTERVAL = 20000;
    private static final int REQUEST_INTERVAL = 60000;
    private static final String TAG = "LocationTracker";
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private AppCompatActivity activity;
    private Context context;
    /**
     * Replaced on each checkLocationEnabled call; its result is delivered to onResult.
     */
    private PendingResult<LocationSettingsResult> pendingResult;


    /**
     * With an activity the tracker can show the settings-resolution dialog; with only a context it
     * can check settings but not resolve them. The client is built on the application context,
     * since the tracker outlives the screen that creates it.
     */
    public LocationTracker(AppCompatActivity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        init();
    }

    /**
     * With this constructor activity stays null, so a RESOLUTION_REQUIRED outcome does nothing
     * until setActivity is called; the context is used as given rather than converted to the
     * application context.
     */
    public LocationTracker(Context context) {
        this.context = context;
        init();
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Only affects the permission checks; the client built in init keeps the context it was
     * created with.
     */
    public void setContext(Context context){
        this.context = context;
    }

    private void init() {
        // This object is registered as both connection listener and failure listener, so
        // onConnected drives the first read and subscription.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(REQUEST_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        // Marks location as required for this request, which changes how the settings resolution
        // dialog is presented.
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    public void checkLocationEnabled(){
        if(googleApiClient != null && locationRequest != null){
            pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
            // The settings answer arrives asynchronously in onResult.
            pendingResult.setResultCallback(this);
        }
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        locationSettingsResult.getLocationSettingsStates();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // Settings already satisfy the request, so the last known fix is read and stored
                // right away.
                getLocation();
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // The user cannot change the settings to fix this, so the outcome is left
                // unhandled.
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // A resolution dialog needs an activity to start from; its outcome returns to
                    // that activity's onActivityResult with request code 1000.
                    if(activity != null) {
                        status.startResolutionForResult(activity, 1000);
                    }
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine-location permission at connect time the connection completes with no fix
        // read and no updates requested.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
            // Registers this object as the listener, so onLocationChanged receives each later fix.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Returns "latitude,longitude" from the last known fix, or null when the client is null,
     * permission is missing, the provider has no fix, or the call throws. For example latitude
     * 48.85 and longitude 2.35 give "48.85,2.35".
     */
    public String getLocation() {
        String location = null;
        if (googleApiClient != null) {
            try {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if(currentLocation != null){
                        double currentLatitude = currentLocation.getLatitude();
                        double currentLongitude = currentLocation.getLongitude();
                        location = currentLatitude + "," + currentLongitude;
                        // Same key and format as onLocationChanged, so readers of this preference
                        // always see the newest fix from either path.
                        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_LAST_LOCATION, location);
                        Log.d(TAG, " LAST LOCATION : " + location);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Built the same way as in getLocation, e.g. -33.9 and 18.4 become "-33.9,18.4".
        String currentLocation = location.getLatitude() + "," + location.getLongitude();
        SharedPreferenceUtils.getInstance().setStringPreferences(AppConstant.PREF_KEY_LAST_LOCATION, currentLocation);
        Log.d(TAG, " LAST LOCATION : " + currentLocation);
    }

    /**
     * Returns meters between two "latitude,longitude" strings, or -1 if either is null or empty. A
     * string without a comma throws ArrayIndexOutOfBoundsException and a non-numeric part throws
     * NumberFormatException. For example "0,0" and "0,1" are about 111 km apart.
     */
    public static float calculateDistance(String origin,String destination) {
        if(TextUtils.isEmpty(origin) || TextUtils.isEmpty(destination)){ return -1; }

        String[] locA = origin.split(",");
        String[] locB = destination.split(",");

        // The provider names "A" and "B" are only labels; distanceTo uses just the coordinates.
        Location locationA = new Location("A");
        locationA.setLatitude(Double.parseDouble(locA[0]));
        locationA.setLongitude(Double.parseDouble(locA[1]));
        Location locationB = new Location("B");
        locationB.setLatitude(Double.parseDouble(locB[0]));
        locationB.setLongitude(Double.parseDouble(locB[1]));

        return locationA.distanceTo(locationB);
    }
}
