package app.events;

/**
 * Posts events to their subscribers.
 */
public interface Publisher {
  /**
   * The wildcard lets one publisher take events of every type.
   */
  void post(Event<?> event);
}
