package app.location;

import android.os.IBinder;

/**
 * Binder proxy for the device orientation listener interface named by the descriptor string.
 */
public final class DeviceOrientationListenerProxy extends g5.a_2 implements DeviceOrientationListener {
    DeviceOrientationListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
