package app.eventbus;

/**
 * Unchecked failure of the event bus and its providers.
 */
public class DependencyException extends RuntimeException {
  /**
   * Carries only a message; no cause is kept.
   */
  public DependencyException(String message) {
    super(message);
  }
}
