package app.eventbus;

import app.inject.Provider;

/**
 * Lazily initialized {@link Provider} that caches the first value obtained from its delegate.
 */
public class Lazy<T> implements Provider<T> {
  /**
   * A sentinel rather than null, so a provider that returns null is still cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object value = UNINITIALIZED;
  private volatile Provider<T> provider;

  public Lazy(Provider<T> provider) {
    this.provider = provider;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    if (value == UNINITIALIZED) {
      synchronized (this) {
        if (value == UNINITIALIZED) {
          value = provider.get();
          // Drops the delegate once its value is held.
          provider = null;
        }
      }
    }
    return (T) value;
  }
}
