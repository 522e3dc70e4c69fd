package app.coroutine;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import core.Failures;
import core.Outcome;
import core.VoidValue;

import continuation.Resumable;

import functions.BinaryFunction;
import functions.UnaryFunction;

import intrinsics.SuspendIntrinsics;

public final class CoroutineStarter {

    public static final void startCoroutine(Resumable<? super VoidValue> completion, Resumable<?> receiver) {
        try {
            Resumable intercepted = SuspendIntrinsics.intercepted(completion);
            DispatchedContinuationKt.resumeCancellableWith$default(intercepted, Outcome.wrap(VoidValue.INSTANCE), null, 2, null);
        }catch (final Throwable e) {
            resumeWithException(receiver,e);
        }
    }

    // bit 4 of the mask marks onCancellation as left out by the caller
    public static void startCoroutineCancellable$default(BinaryFunction block, Object receiver, Resumable completion, UnaryFunction onCancellation, int mask, Object marker) {
        startCoroutineCancellable(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    public final static <R,T>void startCoroutineCancellable(BinaryFunction<? super R,? super Resumable<? super T>, ? extends Object> block, R receiver, Resumable<? super T> completion, UnaryFunction<? super Throwable,VoidValue> onCancellation) {
        try {
            Resumable intercepted = SuspendIntrinsics.intercepted(SuspendIntrinsics.createUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Outcome.wrap(VoidValue.INSTANCE), onCancellation);
        }catch (final Throwable e) {
            resumeWithException(completion,e);
        }
    }

    private static final void resumeWithException(Resumable<?> receiver, Throwable error) {
        receiver.resumeWith(Outcome.wrap(Failures.createFailure(error)));
        throw sneakyThrow(error);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
