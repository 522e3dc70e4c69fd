package app.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationServices;

/**
 * Binds API calls to LocationServices.API and the given client.
 */
public abstract class LocationApiMethod extends BaseImplementation.ApiMethodImpl {
    public LocationApiMethod(GoogleApiClient apiClient) {
        super(LocationServices.API, apiClient);
    }

    @Override
    public final void setResult(Object result) {
        // Narrows the result to Result before handing it to the base class.
        super.setResult((Result) result);
    }
}
