package app.location;

import android.os.IBinder;

/**
 * Binder proxy for the location listener interface named by the descriptor string.
 */
public final class LocationListenerProxy extends g5.a_2 implements LocationListener {
    LocationListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.ILocationListener");
    }
}
