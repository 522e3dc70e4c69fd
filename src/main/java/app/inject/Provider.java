package app.inject;

/**
 * Supplies a value on demand.
 */
public interface Provider<T> {
  /**
   * Called on demand; nothing here says whether values are cached.
   */
  T get();
}
