package app.task2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Notifies only for tasks that succeeded; SuccessNotifier hands the result to the listener
 * through executor.
 */
final class SuccessRegistration
    implements OnCompleteListener
{

    public SuccessRegistration(Executor executor, OnSuccessListener listener)
    {
        lock = new Object();
        this.executor = executor;
        this.listener = listener;
    }

    static OnSuccessListener getListener(SuccessRegistration registration)
    {
        return registration.listener;
    }

    static Object getLock(SuccessRegistration registration)
    {
        return registration.lock;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Failed and canceled tasks are dropped here and never reach the executor.
        if(!task.isSuccessful())
            return;
        // The listener is read under the shared lock, the same object getLock hands out.
        synchronized(lock)
        {
            // With a null listener nothing is posted.
            if(listener == null)
                return;
        }
        // SuccessNotifier runs on the given executor, not on the thread that completed the task.
        executor.execute(new SuccessNotifier(this, task));
    }

    private final Object lock;
    private final Executor executor;
    private OnSuccessListener listener;
}
