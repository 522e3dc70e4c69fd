package app.events;

/**
 * An event of a given type with its payload.
 */
public class Event<T> {
  private final Class<T> type;
  private final T payload;

  /**
   * Neither argument is checked here; type and payload may be null.
   */
  public Event(Class<T> type, T payload) {
    this.type = type;
    this.payload = payload;
  }

  public Class<T> getType() {
    return type;
  }

  public T getPayload() {
    return payload;
  }
}
