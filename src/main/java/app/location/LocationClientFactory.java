package app.location;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the location client; the cast options value is not passed on.
 */
final class LocationClientFactory extends g4.a_2.a_3 {
    @Override
    public final g4.a_2.f_2 d(Context context, Looper looper, j4.c_2 clientSettings, Object options, h4.d_2 callback, h4.i_2 failedListener) {
        g4.a_2.d_2.d_3 locationOptions = (g4.a_2.d_2.d_3) options;
        // The last argument is the fixed name "locationServices".
        return new com.google.android.gms.internal.location.p_2(context, looper, clientSettings, callback, failedListener, "locationServices");
    }
}
