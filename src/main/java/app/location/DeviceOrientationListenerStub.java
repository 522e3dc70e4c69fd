/*
 * Receiving-side binder base for the device orientation listener, registered under the same
 * descriptor the proxy uses.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import ipc.support.RemoteStubBase;

public class DeviceOrientationListenerStub extends RemoteStubBase implements DeviceOrientationListener {
    /**
     * Returns the in-process object when the binder's local interface implements the listener, so
     * calls go straight to it; otherwise the binder is wrapped in a proxy.
     */
    public static DeviceOrientationListener asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface("com.google.android.gms.location.IDeviceOrientationListener");
        return (local instanceof DeviceOrientationListener)
                ? (DeviceOrientationListener) local
                : new DeviceOrientationListenerProxy(binder);
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    protected DeviceOrientationListenerStub() {
        super("com.google.android.gms.location.IDeviceOrientationListener");
    }
}
