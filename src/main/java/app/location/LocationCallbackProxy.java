/*
 * Caller-side proxy that parcels each callback argument under the location callback descriptor and
 * sends it through transactOneway without reading a reply.
 */
package app.location;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import ipc.support.RemoteProxyBase;

public final class LocationCallbackProxy extends RemoteProxyBase implements LocationCallback {
    LocationCallbackProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public void onLocationResult(LocationResult result) {
        Parcel data = newRequestParcel();
        zzc.zzd(data, result);
        // Code 1 must match the case LocationCallbackStub decodes as a LocationResult; swapping it
        // with 2 would make the stub misread the parcel.
        transactOneway(1, data);
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        Parcel data = newRequestParcel();
        zzc.zzd(data, availability);
        transactOneway(2, data);
    }
}
