package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationCallbackBinderTest {

    @Test
    public void proxyCallsReachTheStubThroughItsBinder() {
        List<Object> received = new ArrayList<>();
        LocationCallbackStub stub = new LocationCallbackStub() {
            @Override
            public void onLocationResult(LocationResult result) {
                // Only the latitude is recorded; 12.5 is set on the location below.
                received.add(result.getLastLocation().getLatitude());
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                received.add(availability);
            }
        };
        // For the stub itself asInterface returns the same object, so a caller in the same process
        // skips the binder.
        assertSame(stub, LocationCallbackStub.asInterface(stub));

        // Calls on the proxy reach the stub through its binder rather than directly, so both
        // callbacks are checked on that path.
        LocationCallback proxy = new LocationCallbackProxy(stub);
        Location location = new Location("gps");
        location.setLatitude(12.5);
        proxy.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        LocationAvailability availability = LocationAvailability.zza; // the library's ready-made value
        proxy.onLocationAvailability(availability);

        // each call arrives under its own transaction code, read back from the parcel
        assertEquals(List.of(12.5, availability), received);
    }
}
