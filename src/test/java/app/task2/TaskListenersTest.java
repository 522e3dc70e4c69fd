package app.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskListenersTest {

    /**
     * Listeners run on the calling thread, so each list is filled by the time setResult or
     * setException returns.
     */
    private static final Executor DIRECT = Runnable::run;

    /**
     * The four listeners are added in this order, so a list shows which outcome listener fired and
     * that "complete" comes after it.
     */
    private static List<String> listenTo(Task<String> task) {
        List<String> calls = new ArrayList<>();
        task.addOnCompleteListener(DIRECT, new SuccessRegistration(DIRECT, result -> calls.add("success " + result)));
        task.addOnCompleteListener(DIRECT, new FailureRegistration(DIRECT, e -> calls.add("failure " + e.getMessage())));
        task.addOnCompleteListener(DIRECT, new CancelRegistration(DIRECT, () -> calls.add("canceled")));
        task.addOnCompleteListener(DIRECT, new CompleteRegistration(DIRECT, t -> calls.add("complete")));
        return calls;
    }

    @Test
    public void eachOutcomeReachesItsListeners() {
        TaskCompletionSource<String> succeeding = new TaskCompletionSource<>();
        List<String> calls = listenTo(succeeding.getTask());
        succeeding.setResult("ok");
        // The failure and cancel listeners never fire on success, so only two entries are
        // expected.
        assertEquals(Arrays.asList("success ok", "complete"), calls);

        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        calls = listenTo(failing.getTask());
        failing.setException(new IllegalStateException("broken"));
        assertEquals(Arrays.asList("failure broken", "complete"), calls);
    }

    @Test
    public void continuationPassesOnTheTaskItReturns() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        ContinuationListener<String, String> listener = new ContinuationListener<>(DIRECT,
                task -> Tasks.forResult(task.getResult() + "!"), source);
        listener.onComplete(Tasks.forResult("done"));
        // The continuation's returned task is what completes the source: "done" plus "!" gives
        // "done!".
        assertEquals("done!", source.getTask().getResult());

        TaskCompletionSource<String> canceled = new TaskCompletionSource<>();
        List<String> calls = listenTo(canceled.getTask());
        new ContinuationListener<String, String>(DIRECT, task -> null, canceled).onCanceled();
        // The main looper is run before the checks, so anything posted to it has run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(canceled.getTask().isCanceled());
        assertEquals(Arrays.asList("canceled", "complete"), calls);
    }
}
