package app.phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ApiClient;
import client.ClientConfig;

public final class PhenotypeClient extends com.google.android.gms.common.internal.c_2 {
    /**
     * The constant 51 and the callbacks are passed straight to the superclass constructor.
     */
    public PhenotypeClient(Context context, Looper looper, ClientConfig clientConfig, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 51, clientConfig, connectionCallbacks, connectionFailedListener);
    }

    @Override 
    public final int k() {
        // Returns a fixed integer the superclass may read; it must stay a constant.
        return 11925000;
    }

    @Override 
    protected final String J() {
        // Must match the descriptor used in x and in PhenotypeServiceProxy.
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override 
   
    protected final String K() {
        // Returns the action string passed on to the superclass.
        return "com.google.android.gms.phenotype.service.START";
    }

    @Override
    protected final IInterface x(IBinder iBinder) {
        // A null binder gives a null interface rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // If the service lives in the same process, the local object is returned directly.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        if (queryLocalInterface instanceof PhenotypeService) {
            return (PhenotypeService) queryLocalInterface;
        }
        // Otherwise every call goes through a new proxy around the binder.
        return new PhenotypeServiceProxy(iBinder);
    }
}
