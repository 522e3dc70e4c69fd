/*
 * Starts Kotlin coroutines by intercepting a continuation and resuming it cancellably with Unit,
 * so the body begins on the dispatcher of its context. Both start paths catch any throwable raised
 * while starting, resume a continuation with that failure, and then rethrow it unchecked through
 * resumeWithException. The $default bridge only decides whether onCancellation is passed on to
 * startCoroutineCancellable.
 */
package app.coroutine;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import core.Outcome;

public final class CoroutineStarter {

    public static final void startCoroutine(Continuation<? super Unit> completion, Continuation<?> receiver) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(completion);
            // onCancellation left out: null, as the library's default
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Outcome.wrap(Unit.INSTANCE), null);
        }catch (final Throwable e) {
            resumeWithException(receiver,e);
        }
    }

    // bit 4 of the mask marks onCancellation as left out by the caller
    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // For example, mask 5 gives 5 & 4 = 4, so onCancellation becomes null; mask 3 gives 0, so
        // onCancellation is kept; marker is never read.
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public final static <R,T>void startCoroutineCancellable(Function2<? super R,? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion, Function1<? super Throwable,Unit> onCancellation) {
        try {
            // Builds the coroutine from block, receiver and completion first, then wraps it so
            // that the resume below goes through the context's dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Outcome.wrap(Unit.INSTANCE), onCancellation);
        }catch (final Throwable e) {
            resumeWithException(completion,e);
        }
    }

    private static final void resumeWithException(Continuation<?> receiver, Throwable error) {
        receiver.resumeWith(Outcome.wrap(ResultKt.createFailure(error)));
        // sneakyThrow never returns, so this throw never runs; it only marks the end of control
        // flow.
        throw sneakyThrow(error);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
