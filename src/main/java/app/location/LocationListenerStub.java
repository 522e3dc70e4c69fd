/*
 * Receiving-side base for location listeners: subclasses implement onLocationChanged, and
 * handleTransaction feeds it Locations decoded from incoming parcels.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;

import ipc.support.RemoteStubBase;

public abstract class LocationListenerStub extends RemoteStubBase implements LocationListener {
    public static LocationListener asInterface(IBinder binder) {
        // The local object is used directly when it implements the listener; otherwise the binder
        // is wrapped in a LocationListenerProxy.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        return (local instanceof LocationListener)
                ? (LocationListener) local
                : new LocationListenerProxy(binder);
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any code other than 1 is reported as unhandled before the parcel is read.
        if (code != 1) {
            return false;
        }
        onLocationChanged((Location) zzc.zza(data, Location.CREATOR));
        return true;
    }

    protected LocationListenerStub() {
        super("com.google.android.gms.location.ILocationListener");
    }
}
