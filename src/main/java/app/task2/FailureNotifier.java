/*
 * A runnable posted by FailureRegistration that passes the failed task's exception to the
 * registration's OnFailureListener, under the registration's lock and only when a listener is set.
 * checkNotNull throws a NullPointerException if the task reports no exception, so the notifier
 * must only be built for failed tasks.
 */
package app.task2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

final class FailureNotifier implements Runnable
{

    FailureNotifier(FailureRegistration failureregistration, Task task)
    {
        owner = failureregistration;
        exception = task;
    }

    @Override
    public final void run()
    {
        synchronized(FailureRegistration.getLock(owner))
        {
            if(FailureRegistration.getListener(owner) != null)
                FailureRegistration.getListener(owner).onFailure(Preconditions.checkNotNull(exception.getException()));
        }
    }

    final FailureRegistration owner;
    final Task exception;
}
