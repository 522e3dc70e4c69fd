/*
 * Receiving-side base for location callbacks. Subclasses implement the two callback methods, and
 * handleTransaction decodes each incoming parcel and dispatches it to them by transaction code.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.internal.location.zzc;

import ipc.support.RemoteStubBase;

public abstract class LocationCallbackStub extends RemoteStubBase implements LocationCallback {
    /**
     * Uses the local object when the binder belongs to this process, else a LocationCallbackProxy
     * around it.
     */
    public static LocationCallback asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        return (local instanceof LocationCallback)
                ? (LocationCallback) local
                : new LocationCallbackProxy(binder);
    }

    @Override
    protected final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Code 1 carries a LocationResult and code 2 a LocationAvailability, matching
        // LocationCallbackProxy; any other code returns false without reading the parcel.
        switch (code) {
            case 1:
                onLocationResult((LocationResult) zzc.zza(data, LocationResult.CREATOR));
                return true;
            case 2:
                onLocationAvailability((LocationAvailability) zzc.zza(data, LocationAvailability.CREATOR));
                return true;
            default:
                return false;
        }
    }

    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }
}
