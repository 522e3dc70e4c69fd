package app.coroutine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class CoroutineStartersTest {

    @Test
    public void startersRunTheBlockAndResumeTheCompletionWithItsResult() {
        List<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        Function2<String, Continuation<? super Object>, Object> block = (receiver, continuation) -> receiver + " done";

        UndispatchedStarter.startCoroutineUndispatched(block, "undispatched", completion);
        CoroutineStarter.startCoroutineCancellable(block, "cancellable", completion, null);

        assertEquals(Arrays.asList("undispatched done", "cancellable done"), results);
    }
}
