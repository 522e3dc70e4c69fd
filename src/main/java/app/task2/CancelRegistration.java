/*
 * A task completion listener that forwards only cancellations. onComplete ignores tasks that were
 * not canceled, checks for a listener under the lock, and posts a CancelNotifier to the executor,
 * which calls the listener on that executor's thread. The static getLock and getListener accessors
 * let the notifier synchronize on the same monitor and re-check the listener when it finally runs.
 */
package app.task2;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CancelRegistration
    implements OnCompleteListener
{

    public CancelRegistration(Executor executor, OnCanceledListener listener)
    {
        lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    static OnCanceledListener getListener(CancelRegistration registration)
    {
        return registration.listener;
    }

    static Object getLock(CancelRegistration registration)
    {
        return registration.lock;
    }

    @Override
    public final void onComplete(Task task)
    {
        if(task.isCanceled())
        {
            // Nothing to dispatch once the listener has been cleared
            synchronized(lock)
            {
                if(listener == null)
                    return;
            }
            // The lock is released before execute, so the executor is never called while this
            // monitor is held.
            executor.execute(new CancelNotifier(this));
        }
    }

    private final Object lock;
    private final Executor executor;
    private OnCanceledListener listener;
}
