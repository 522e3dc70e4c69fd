/*
 * Forwards every task completion, whatever its outcome, to an OnCompleteListener on a given
 * executor. onComplete checks for a listener under the lock and posts a CompleteNotifier carrying
 * the task. That notifier re-checks the listener under the same monitor, reached through getLock
 * and getListener, when the executor runs it.
 */
package app.task2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class CompleteRegistration
    implements OnCompleteListener
{

    static OnCompleteListener getListener(CompleteRegistration completeregistration)
    {
        return completeregistration.listener;
    }

    static Object getLock(CompleteRegistration completeregistration)
    {
        return completeregistration.lock;
    }

    @Override
    public final void onComplete(Task task)
    {
        synchronized(lock)
        {
            if(listener == null)
                return;
        }
        executor.execute(new CompleteNotifier(this, task));
    }

    public CompleteRegistration(Executor executor, OnCompleteListener listener)
    {
        lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    private final Object lock;
    private final Executor executor;
    private OnCompleteListener listener;
}
