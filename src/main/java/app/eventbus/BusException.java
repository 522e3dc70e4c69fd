/*
 * Subclass of DependencyException whose only constructor passes a message to its parent.
 */
package app.eventbus;

public class BusException extends DependencyException {
  public BusException(String exception) {
    super(exception);
  }
}
