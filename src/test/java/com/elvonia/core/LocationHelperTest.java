package com.elvonia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.os.Looper;

import app.config.DeviceInfo;
import app.config.DownloadControl;
import app.config.Logger;
import app.config.Services;
import app.config.Session;
import files.LoggerHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * The fused client fails here without Play services. The helper must log that exactly once and
     * never hand coordinates to its listener.
     */
    @Test
    public void asksTheFusedClientAndLogsWhenPlayServicesAnswersWithAFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered as the app's activity before the helper is built from it.
        CoreApplication.setActivity(activity);
        // Both location permissions and an enabled GPS provider, so the helper gets as far as
        // asking the fused client.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<String> errors = new ArrayList<>();
        // Only the logger is real. Session, device info and download control are null, so this
        // path must not touch them.
        LoggerHolder.setLogger(servicesLoggingTo(errors));

        LocationHelper helper = new LocationHelper(activity);
        helper.setListener(coordinates -> fail("no location without Play services: " + coordinates));
        helper.startLocationTracking();

        // the library answers from its own thread, the listeners run on the main thread
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            // At most 100 rounds of 50 ms: the wait ends at the first error or after about 5
            // seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one error: the failure is logged once, not on every retry.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("p Error trying to get last GPS location"));
        assertTrue(errors.get(0), errors.get(0).contains("LocationServices.API"));
    }

    /**
     * Services whose logger keeps only errors; every other service is null.
     */
    private static Services servicesLoggingTo(List<String> errors) {
        Logger logger = new Logger() {
            @Override public void logInfo(String msg) { }
            @Override public void logError(String msg) { errors.add(msg); }
            @Override public void logVerbose(String msg) { }
        };
        return new Services() {
            @Override public Session getSession() { return null; }
            @Override public Logger getLogger() { return logger; }
            @Override public DeviceInfo getDeviceInfo() { return null; }
            @Override public DownloadControl getDownloadControl() { return null; }
        };
    }
}
