package app.eventbus;

/**
 * Argument checks of the event bus.
 */
final class Preconditions {
  private Preconditions() {
  }

  /**
   * Returns the argument, so a check can wrap an assignment inline.
   */
  static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
