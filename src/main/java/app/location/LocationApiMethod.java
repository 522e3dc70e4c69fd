package app.location;

import g4.l_2;

/**
 * Binds API calls to LocationServiceApi.API and the given client.
 */
public abstract class LocationApiMethod extends com.google.android.gms.common.api.internal.b_2 {
    public LocationApiMethod(g4.f_2 apiClient) {
        super(LocationServiceApi.API, apiClient);
    }

    @Override
    public final void a(Object result) {
        // Narrows the result to l_2 before handing it to the base class.
        super.a((l_2) result);
    }
}
