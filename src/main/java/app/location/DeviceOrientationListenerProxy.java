/*
 * Caller-side binder proxy for the device orientation listener; it only ties the remote binder to
 * that interface descriptor and adds no calls.
 */
package app.location;

import android.os.IBinder;

import ipc.support.RemoteProxyBase;

public final class DeviceOrientationListenerProxy extends RemoteProxyBase implements DeviceOrientationListener {
    DeviceOrientationListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.IDeviceOrientationListener");
    }
}
