package app.task2;

import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * A task completion source that can also end its task as canceled.
 */
class TaskCompletionSource<TResult> extends com.google.android.gms.tasks.TaskCompletionSource<TResult>
{

    private final CancellationTokenSource cancellation;

    TaskCompletionSource()
    {
        this(new CancellationTokenSource());
    }

    private TaskCompletionSource(CancellationTokenSource cancellation)
    {
        // Ties the base source to this token, so cancel() ends the task as canceled.
        super(cancellation.getToken());
        this.cancellation = cancellation;
    }

    /**
     * Cancels the task unless it has already ended. The task's canceled listeners run on the
     * main thread, as the library delivers token cancellation there.
     */
    boolean trySetCanceled()
    {
        // A task that has already succeeded, failed or been canceled stays as it is, and the call
        // returns false.
        if(getTask().isComplete())
            return false;
        cancellation.cancel();
        return true;
    }
}
