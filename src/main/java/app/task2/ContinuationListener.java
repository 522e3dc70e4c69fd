/*
 * Connects a finished task to a continuation and to a completion source. onComplete hands the task
 * and this listener to a ContinuationRunnable on the given executor. The three outcome callbacks
 * settle completionSource through trySetResult, trySetException or trySetCanceled. The static
 * accessors give other classes in the package the stored continuation and completion source.
 */
package app.task2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class ContinuationListener<TResult, TContinuationResult>
    implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, OnCompleteListener
{

    private final Executor executor;
    private final Continuation continuation;
    private final TaskCompletionSource completionSource;

    public ContinuationListener(Executor executor, Continuation continuation, TaskCompletionSource completionSource)
    {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    static Continuation getContinuation(ContinuationListener listener)
    {
        return listener.continuation;
    }

    static TaskCompletionSource getCompletionSource(ContinuationListener listener)
    {
        return listener.completionSource;
    }

    @Override
    public final void onCanceled()
    {
        completionSource.trySetCanceled();
    }

    @Override
    public final void onComplete(Task task)
    {
        // Only this listener and the task are handed on; the runnable reaches the continuation and
        // source through the static accessors.
        executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onFailure(Exception exception)
    {
        completionSource.trySetException(exception);
    }

    @Override
    public final void onSuccess(TContinuationResult result)
    {
        completionSource.trySetResult(result);
    }
}
