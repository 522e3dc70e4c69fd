package app.events;

/**
 * Receives the events of the type it was subscribed for.
 */
public interface EventHandler<T> {
  /**
   * Accepts subtypes of T, matching handlers subscribed as EventHandler<? super T>.
   */
  void handle(Event<? extends T> event);
}
