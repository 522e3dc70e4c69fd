package app.coroutine;

import typecheck.TypeChecks;

import job.CompletedWithError;
import job.JobStates;

import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

import core.Failures;
import core.Outcome;

import continuation.ResumeContext;
import continuation.Resumable;

import intrinsics.SuspendIntrinsics;

import probes.CreationProbes;

import functions.BinaryFunction;

public final class UndispatchedStarter {

    // rethrows any throwable without declaring it
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T{
        throw (T) e;
    }

    public final static <T, R> Object startUndispatchedOrReturn(ScopeCoroutine<? super T> coroutine, R receive, BinaryFunction<? super R, ? super Resumable<?super T>, ? extends Object> block) {
    try {
        Object result;
        try {
            result = ((BinaryFunction) TypeChecks.asFunctionOfArity(block, 2)).invoke(receive, coroutine);
        } catch(final Throwable error) {
            result = new CompletedWithError(error, false, 2, null);
        }

        if (result != SuspendIntrinsics.suspendedMarker()) {
            Object state = coroutine.makeCompletingOnce$kotlinx_coroutines_core(result);
            if (state != JobStates.COMPLETING_WAITING_CHILDREN) {
                if (state instanceof CompletedWithError) {
                    throw (Throwable) ((CompletedWithError) state).cause;
                } else {
                    return JobStates.unboxState(state);
                }
            }
        }

        return SuspendIntrinsics.suspendedMarker();
    }catch (Throwable th) {
        throw sneakyThrow(th);
    }
}

    public final static <R,T>void startCoroutineUndispatched(BinaryFunction<? super R,? super Resumable<? super T>, ? extends Object> block, R receiver, Resumable<? super T> completion) {
    Resumable<? super T> actualCompletion = CreationProbes.probeCreated(completion);
    Object result;

    try {
        ResumeContext context = completion.getContext();
        Object oldValue = ThreadContextKt.updateThreadContext(context, null);

        try {
            result = ((BinaryFunction) TypeChecks.asFunctionOfArity(block, 2)).invoke(receiver, actualCompletion);
        } finally {
            ThreadContextKt.restoreThreadContext(context, oldValue);
        }

    } catch (Throwable e) {
        result = Failures.createFailure(e);
        actualCompletion.resumeWith(Outcome.wrap(result));
        return;
    }

    if (result == SuspendIntrinsics.suspendedMarker()) {
       return;
    }
    actualCompletion.resumeWith(Outcome.wrap(result));
}
}
