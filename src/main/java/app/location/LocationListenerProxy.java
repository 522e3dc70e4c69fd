/*
 * Caller-side proxy that parcels each Location and sends it through transactOneway under the
 * location listener descriptor, using transaction code 1, the only code LocationListenerStub
 * accepts.
 */
package app.location;

import android.location.Location;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzc;

import ipc.support.RemoteProxyBase;

public final class LocationListenerProxy extends RemoteProxyBase implements LocationListener {
    LocationListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public void onLocationChanged(Location location) {
        Parcel data = newRequestParcel();
        zzc.zzd(data, location);
        transactOneway(1, data);
    }
}
