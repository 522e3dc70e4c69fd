package app.location;

import android.os.IBinder;

public final class LocationCallbackProxy extends g5.a_2 implements LocationCallback {
    LocationCallbackProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.ILocationCallback");
    }
}
