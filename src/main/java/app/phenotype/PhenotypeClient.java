/*
 * Connects to the phenotype service through the GmsClient base. The constructor passes the fixed
 * service id and the callbacks up to the base. The overrides supply the bind action, the interface
 * descriptor and the minimum service version. createServiceInterface turns the bound binder into a
 * PhenotypeService, either the in-process object or a proxy.
 */
package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class PhenotypeClient extends GmsClient<IInterface> {
    public PhenotypeClient(Context context, Looper looper, ClientSettings clientConfig, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 51, clientConfig, connectionCallbacks, connectionFailedListener);
    }

    @Override 
    public final int getMinApkVersion() {
        return 11925000;
    }

    @Override 
    protected final String getServiceDescriptor() {
        // Must match the descriptor used in createServiceInterface and in PhenotypeServiceProxy.
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override 
   
    protected final String getStartServiceAction() {
        return "com.google.android.gms.phenotype.service.START";
    }

    @Override
    protected final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy that wraps nothing.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface finds an in-process object registered under this descriptor. Only a
        // result that implements PhenotypeService is used directly; any other result, null
        // included, falls through to a new proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        if (queryLocalInterface instanceof PhenotypeService) {
            return (PhenotypeService) queryLocalInterface;
        }
        return new PhenotypeServiceProxy(iBinder);
    }
}
