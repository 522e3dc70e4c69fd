package app.location;

import android.location.Location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.location.zzp;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Adapts a single status-plus-location callback to the task completion source held in the field.
 */
final class SingleLocationCallback extends zzp {
    final TaskCompletionSource<Location> callback;

    SingleLocationCallback(com.google.android.gms.location.a_2 client, TaskCompletionSource<Location> callback) {
        super();
        this.callback = callback;
    }

    /**
     * Forwards status and location together so TaskUtil can settle the callback from both.
     */
    @Override
    public final void zzb(Status status, Location location) {
        TaskUtil.setResultOrApiException(status, location, callback);
    }
}
