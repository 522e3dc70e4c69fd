/*
 * A runnable posted by CompleteRegistration that passes the finished task to the registration's
 * OnCompleteListener. It reads and calls the listener while holding the registration's lock, and
 * skips the call when the listener is null.
 */
package app.task2;

import com.google.android.gms.tasks.Task;

final class CompleteNotifier implements Runnable
{

    CompleteNotifier(CompleteRegistration completeregistration, Task task)
    {
        owner = completeregistration;
        result = task;
    }

    @Override
    public final void run()
    {
        synchronized(CompleteRegistration.getLock(owner))
        {
            if(CompleteRegistration.getListener(owner) != null)
                CompleteRegistration.getListener(owner).onComplete(result);
        }
    }

    final CompleteRegistration owner;
    final Task result;
}
