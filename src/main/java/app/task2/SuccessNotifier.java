/*
 * A runnable that passes a task's result to a SuccessRegistration's OnSuccessListener. It reads
 * and calls the listener while holding that registration's lock, and skips the call when the
 * listener is null.
 */
package app.task2;

import com.google.android.gms.tasks.Task;

final class SuccessNotifier implements Runnable
{

    SuccessNotifier(SuccessRegistration successregistration, Task task)
    {
        owner = successregistration;
        result = task;
    }

    @Override
    public final void run()
    {
        synchronized(SuccessRegistration.getLock(owner))
        {
            if(SuccessRegistration.getListener(owner) != null)
                SuccessRegistration.getListener(owner).onSuccess(result.getResult());
        }
    }

    final SuccessRegistration owner;
    final Task result;
}
