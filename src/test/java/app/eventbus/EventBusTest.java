package app.eventbus;

import static org.junit.Assert.assertEquals;

import app.events.Event;
import app.inject.Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EventBusTest {

    @Test
    public void deliversQueuedEventsOnDrainThenAtOnce() {
        // A direct executor runs each delivery on the posting thread, so the asserts see it
        // without waiting.
        EventBus bus = new EventBus(Runnable::run);
        List<Object> received = new ArrayList<>();
        bus.subscribe(String.class, event -> received.add(event.getPayload()));

        bus.post(new Event<>(String.class, "early"));
        // No subscriber takes Integer events, so the drain delivers only "early".
        bus.post(new Event<>(Integer.class, 7));
        assertEquals(Collections.emptyList(), received);

        bus.drainQueue();
        assertEquals(Collections.singletonList("early"), received);

        // Once the queue has been drained, a post is delivered at once.
        bus.post(new Event<>(String.class, "late"));
        assertEquals(Arrays.asList("early", "late"), received);
    }

    @Test
    public void lazyProvidersResolveOnce() {
        List<Provider<?>> providers = Arrays.asList(() -> "a", () -> "b");
        Set<?> values = LazySet.ofProviders(providers).get();
        assertEquals(2, values.size());

        int[] calls = {0};
        // The second get still gives 1 because the supplier ran only once.
        Lazy<Integer> lazy = new Lazy<>(() -> ++calls[0]);
        assertEquals(Integer.valueOf(1), lazy.get());
        assertEquals(Integer.valueOf(1), lazy.get());
    }
}
