/*
 * Binder interface for delivering location results and availability changes, implemented by both
 * the caller-side proxy and the receiving stub.
 */
package app.location;

import android.os.IInterface;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public interface LocationCallback extends IInterface {
    void onLocationAvailability(LocationAvailability availability);

    void onLocationResult(LocationResult result);
}
