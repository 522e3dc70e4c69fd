/*
 * Obtains one device position through the fused location provider and passes it to a listener as
 * Coordinates. startLocationTracking checks or requests the two location permissions and offers
 * the system location settings when both GPS and network are off. If a provider is on, it then
 * asks for the last known location. A null answer starts five-second updates whose callback feeds
 * the same dispatchLocation path, and the first non-null fix stops updates and notifies the
 * listener. The hosting activity must forward onActivityResult and onRequestPermissionsResult so
 * tracking resumes, and the context must be an Activity for the settings button.
 */
package com.elvonia.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.ArrayList;
import java.util.List;

import app.config.Logger;
import files.LoggerHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {

    private final static String TAG = "p";
    private final Context context;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedClient;
    private List<String> permissions = new ArrayList<>();
    private LocationCallback locationCallback;
    private LocationListener listener;
    private LocationManager locationManager;
    /**
     * Kept so that a second call while the dialog is visible does not stack another one.
     */
    private AlertDialog settingsDialog = null;

    public LocationHelper(Context ctx) {
        context = ctx;
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each delivered batch forwards only its most recent location; availability changes are
        // just printed to standard output.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                dispatchLocation(location);
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                System.out.println(availability);
            }
        };
    }

    private void requestLastLocation() {
        // The client is created here, and the update start and stop calls use this field, so they
        // work only after this request has run. dispatchLocation is reached only from this request
        // or from its updates.
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        fusedClient.getLastLocation()
                .addOnSuccessListener(location -> onLastLocation(location))
                .addOnFailureListener(LocationHelper::logLocationError);
    }

    private boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install time, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void onLastLocation(Location location) {
        dispatchLocation(location);
    }

    private static void logLocationError(Exception e) {
        final String message = TAG + " Error trying to get last GPS location " + e.getMessage();
        Logger log = LoggerHolder.getLogger().getLogger();
        log.logError(message);
        e.printStackTrace();
    }

    /**
     * Request code 200 is the one onActivityResult waits for, so location is retried when the user
     * comes back from settings.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {

        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                200);
    }

    /**
     * There are three cases. A null location with no request yet starts updates. A null location
     * once updates exist waits for the next one. Any real location stops updates and reaches the
     * listener, if one is set. Because locationRequest is never cleared, updates start only on the
     * first null.
     */
    private void dispatchLocation(Location location) {
        if (locationRequest == null && location == null) {
            startLocationUpdates();
            return;
        }

        if (location == null) {
            return;
        }
        // This runs even when no updates were started, as when the first last-known location is
        // already non-null.
        stopLocationUpdates();
        Coordinates coords = new Coordinates(location.getLatitude(), location.getLongitude());
        if (listener != null) {
            listener.onLocationReceived(coords);
        }
    }

    private static void logLocationDataError(Exception e) {
        final String message = TAG + " Error getting location data " + e.getMessage();
        LoggerHolder.getLogger().getLogger().logError(message);
    }

    private void startLocationUpdates() {
        locationRequest = new LocationRequest();
        // Updates are requested every 5000 ms, and their callbacks run on the main thread's
        // looper.
        locationRequest.setPriority(102);
        locationRequest.setInterval(5000L);

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        LocationSettingsRequest locationSettingsRequest = builder.build();
        // The settings check only logs a failure; updates are requested whatever its outcome.
        LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest)
                .addOnFailureListener(LocationHelper::logLocationDataError);

        if (fusedClient != null) {
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    private void stopLocationUpdates() {
        if (locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Asks for whichever of fine and coarse location are missing, with request code 2, and returns
     * true when at least one is already held. For example, with coarse granted and fine denied,
     * one of two is missing, so it requests fine and returns true.
     */
    public boolean requestPermissions() {
        final List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                deniedPermissions.add(permission);
            }
        }

        // Newer platforms reject a request for no permissions.
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(CoreApplication.getActivity(), deniedPermissions.toArray(new String[0]), 2);
        }

        return deniedPermissions.size() < permissions.size();
    }

    public void startLocationTracking() {
        // With neither permission held, tracking waits for onRequestPermissionsResult to continue.
        if (!requestPermissions()) {
            return;
        }
        // The dialog does not block. requestLocationIfEnabled still runs and does nothing while
        // providers stay off, which leaves the retry to the settings result.
        if (!isLocationEnabled()) {
            showLocationSettingsDialog();
        }
        requestLocationIfEnabled();
    }

    public boolean isLocationEnabled() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider whose query throws counts as off; the result is true if either GPS or network
        // is on.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        return gps_enabled || network_enabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request code matters; the result code and data are ignored and the
        // providers are simply checked again.
        if (requestCode == 200) {
            requestLocationIfEnabled();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. The first granted entry triggers either the settings
        // dialog or the location request, once, and an empty or all-denied result does nothing.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                if (!isLocationEnabled()) {
                    showLocationSettingsDialog();
                } else {
                    requestLocationIfEnabled();
                }
                break;
            }
        }
    }

    public void setListener(LocationListener l) {
        listener = l;
    }

    public void showLocationSettingsDialog() {
        if (settingsDialog == null || !settingsDialog.isShowing()) {
            settingsDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, StyleIds.Theme_AppCompat_Light_Dialog_Alert))
                    .setTitle("Enable Location Service")
                    .setMessage("This app needs location service to be enabled." +
                            " You can grant them in settings.")
                    .setPositiveButton("Goto Settings", (d, w) -> openLocationSettings(d, w))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    public void requestLocationIfEnabled() {
        if (isLocationEnabled()) {
            requestLastLocation();
        }
    }

    public interface LocationListener {
        void onLocationReceived(Coordinates coordinates);
    }

    public static class Coordinates {
        private double latitude, longitude;

        Coordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        double getLatitude() {
            return latitude;
        }

        double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            // Serializes as a JSON object; for example, 12.5 and 77.25 give
            // {"latitude":12.5,"longitude":77.25}. JSONObject raises a JSONException for NaN or
            // infinite numbers; it is printed and the partial object is returned.
            JSONObject json = new JSONObject();
            try {
                json.put("latitude", getLatitude());
                json.put("longitude", getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }
}
