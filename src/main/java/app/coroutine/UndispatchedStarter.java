/*
 * Runs a suspending block directly on the calling thread instead of dispatching it.
 * startUndispatchedOrReturn drives a scope coroutine: it invokes the block and completes the
 * coroutine with any immediate result, then either returns that value, throws its failure, or
 * returns COROUTINE_SUSPENDED while the result is pending. startCoroutineUndispatched runs the
 * block under the completion's thread context and resumes the completion itself unless the block
 * suspended.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import core.Outcome;

public final class UndispatchedStarter {

    // rethrows any throwable without declaring it
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T{
        throw (T) e;
    }

    public final static <T, R> Object startUndispatchedOrReturn(ScopeCoroutine<? super T> coroutine, R receive, Function2<? super R, ? super Continuation<?super T>, ? extends Object> block) {
    try {
        Object result;
        try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receive, coroutine);
        } catch(final Throwable error) {
            // A failure from the block becomes a completion state, so it passes through
            // makeCompletingOnce like a normal result and is rethrown below.
            result = new CompletedExceptionally(error, false);
        }

        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
            // While children are still running the coroutine is not done, so control falls through
            // and COROUTINE_SUSPENDED is returned.
            if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                if (state instanceof CompletedExceptionally) {
                    throw (Throwable) ((CompletedExceptionally) state).cause;
                } else {
                    return JobSupportKt.unboxState(state);
                }
            }
        }

        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }catch (Throwable th) {
        throw sneakyThrow(th);
    }
}

    public final static <R,T>void startCoroutineUndispatched(Function2<? super R,? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
    Continuation<? super T> actualCompletion = DebugProbesKt.probeCoroutineCreated(completion);
    Object result;

    try {
        CoroutineContext context = completion.getContext();
        Object oldValue = ThreadContextKt.updateThreadContext(context, null);

        try {
            result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, actualCompletion);
        } finally {
            // Restoring in finally puts the thread's previous context back even when the block
            // throws.
            ThreadContextKt.restoreThreadContext(context, oldValue);
        }

    } catch (Throwable e) {
        result = ResultKt.createFailure(e);
        actualCompletion.resumeWith(Outcome.wrap(result));
        return;
    }

    // A suspended block resumes the completion itself when it finishes, so resuming here as well
    // would complete it twice.
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
       return;
    }
    actualCompletion.resumeWith(Outcome.wrap(result));
}
}
