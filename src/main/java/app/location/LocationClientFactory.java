/*
 * Builder the location API uses to create its client, passing the context, looper, settings and
 * both connection callbacks straight to the client constructor.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.location.zzda;

final class LocationClientFactory extends Api.AbstractClientBuilder<Api.Client, Object> {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks callback, OnConnectionFailedListener failedListener) {
        // The cast requires NoOptions; any other options object throws ClassCastException before
        // the client is built.
        Api.ApiOptions.NoOptions locationOptions = (Api.ApiOptions.NoOptions) options;
        return new zzda(context, looper, clientSettings, callback, failedListener);
    }
}
