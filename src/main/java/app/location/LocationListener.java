/*
 * Binder interface through which a single location update is delivered.
 */
package app.location;

import android.location.Location;
import android.os.IInterface;

public interface LocationListener extends IInterface {
    void onLocationChanged(Location location);
}
