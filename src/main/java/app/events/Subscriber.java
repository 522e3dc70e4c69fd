package app.events;

import java.util.concurrent.Executor;

/**
 * Registers handlers for an event type, run on the given executor or the bus's default one.
 */
public interface Subscriber {
  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

  <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
