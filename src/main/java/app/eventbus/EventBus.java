/*
 * Routes each posted event to the handlers registered under its exact getType() key, running each
 * handler through the Executor it was subscribed with. Events posted before the first drainQueue
 * call are held in a queue; drainQueue then releases them and switches the bus to direct dispatch.
 * The outer map is only touched under the bus lock, while the per-type ConcurrentHashMap lets post
 * iterate handlers outside that lock.
 */
package app.eventbus;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import app.events.Event;
import app.events.EventHandler;
import app.events.Publisher;
import app.events.Subscriber;

class EventBus implements Publisher, Subscriber {
  /**
   * Keyed by handler, so subscribing the same handler twice for a type keeps one entry, bound to
   * the latest executor.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor executor;

  EventBus(Executor executor) {
    this.executor = executor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> subscribersFor(Event<?> event) {
    ConcurrentHashMap<EventHandler<Object>, Executor> subscriberSet = subscribers.get(event.getType());
    if (subscriberSet == null) {
      return Collections.emptySet();
    } else {
      // Returns the live concurrent entry set, so a subscription made while a post is iterating
      // may or may not be seen by that post.
      return subscriberSet.entrySet();
    }
  }

  private static void notifySubscriber(final Map.Entry<EventHandler<Object>, Executor> subscreiber, final Event<?> event) {
    subscreiber.getKey().handle(event);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, executor, handler);
  }

  @Override
  public synchronized <T> void subscribe(
          Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    if (!subscribers.containsKey(type)) {
      subscribers.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    subscribers.get(type).put((EventHandler<Object>) handler, executor);
  }

  void drainQueue() {
    final Queue<Event<?>> queue;

    synchronized (this) {
      if (pendingEvents != null) {
        queue = pendingEvents;
        // Nulling the field makes every later post dispatch directly and every later drainQueue
        // return early.
        pendingEvents = null;
      } else {
        queue = null;
      }
    }

    if (queue == null) {
      // No pending queue, return early.
      return;
    }

    for (Event<?> ev : queue) {
      post(ev);
    }
  }

  public void post( final Event<?> event) {
    Preconditions.checkNotNull(event);

    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    for (final Map.Entry<EventHandler<Object>, Executor> subscreiber : subscribersFor(event)) {
      subscreiber.getValue().execute(() -> notifySubscriber(subscreiber, event));
    }
  }
}
