/*
 * Passes only failed task completions to an OnFailureListener on the given executor. onComplete
 * filters by outcome, checks the listener under the lock, and posts a FailureNotifier. That
 * notifier re-reads the listener through getListener while holding the monitor from getLock. The
 * outcome filter is what lets FailureNotifier expect a non-null exception.
 */
package app.task2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class FailureRegistration
    implements OnCompleteListener
{

    public FailureRegistration(Executor executor, OnFailureListener listener)
    {
        lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    static OnFailureListener getListener(FailureRegistration failureregistration)
    {
        return failureregistration.listener;
    }

    static Object getLock(FailureRegistration failureregistration)
    {
        return failureregistration.lock;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Only failed tasks are dispatched: neither successful nor canceled
        if(task.isSuccessful() || task.isCanceled())
            return;
        synchronized(lock)
        {
            if(listener == null)
                return;
        }
        // The task is handed over unchanged; the notifier reads its exception only when the
        // executor runs it.
        executor.execute(new FailureNotifier(this, task));
    }

    private final Object lock;
    private final Executor executor;
    private OnFailureListener listener;
}
