package app.location;

import android.location.Location;

import com.google.android.gms.common.api.Status;

/**
 * Adapts a single status-plus-location callback to the r5.j_2 callback held in the field.
 */
final class SingleLocationCallback extends g5.h_2 {
    final r5.j_2 callback;

    SingleLocationCallback(com.google.android.gms.location.a_2 client, r5.j_2 callback) {
        super();
        this.callback = callback;
    }

    /**
     * Forwards status and location together so h4.n_2 can settle the callback from both.
     */
    @Override
    public final void Q(Status status, Location location) {
        h4.n_2.a(status, location, callback);
    }
}
