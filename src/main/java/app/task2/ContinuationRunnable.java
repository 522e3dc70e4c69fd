package app.task2;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

/**
 * Runs the continuation on the finished task and feeds the task it returns back to the
 * listener, whose callbacks complete the completion source.
 */
final class ContinuationRunnable implements Runnable
{

    ContinuationRunnable(ContinuationListener listener, Task task)
    {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public final void run()
    {
        // The continuation, the completion source and the listener are read through
        // ContinuationListener's static accessors rather than through fields of this class.
        TaskCompletionSource completionSource = ContinuationListener.getCompletionSource(listener);
        Task next;
        try
        {
            next = (Task) ContinuationListener.getContinuation(listener).then(task);
        }
        catch(RuntimeExecutionException e)
        {
            // Unwraps the task's wrapper so the source fails with the continuation's own
            // exception. A cause that is not an Exception, such as an Error or null, leaves the
            // wrapper itself.
            completionSource.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        }
        catch(Exception e)
        {
            completionSource.setException(e);
            return;
        }
        // A null task from the continuation is reported as a failure through the listener, not
        // thrown.
        if(next == null)
        {
            listener.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // Runnable::run runs the listener's callbacks directly on whichever thread completes next.
        next.addOnSuccessListener(Runnable::run, listener);
        next.addOnFailureListener(Runnable::run, listener);
        next.addOnCanceledListener(Runnable::run, listener);
    }

    private final ContinuationListener listener;
    private final Task task;
}
