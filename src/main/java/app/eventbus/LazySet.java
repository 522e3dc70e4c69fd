/*
 * Gathers element providers and resolves them once, on the first get, into a concurrent set; after
 * that, addProvider resolves each new provider at once. Equal values collapse into one element,
 * and get returns an unmodifiable view that still shows later additions.
 */
package app.eventbus;

import app.inject.Provider;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link Provider} of a set whose element providers are resolved on the first get().
 */
class LazySet<T> implements Provider<Set<T>> {
  private volatile Set<T> values = null;
  private volatile Set<Provider<T>> providers = Collections.newSetFromMap(new ConcurrentHashMap<>());

  LazySet(Collection<Provider<T>> providers) {
    this.providers.addAll(providers);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  static LazySet<?> ofProviders(Collection<Provider<?>> providers) {
    return new LazySet(providers);
  }

  private synchronized void resolveAll() {
    for (Provider<T> provider: providers) {
      values.add(provider.get());
    }

    // After resolution addProvider branches on values rather than this field, so the provider set
    // is not read again.
    providers = null;
  }

  synchronized void addProvider(Provider<T> provider) {
    if (values == null) {
      providers.add(provider);
    } else {
      values.add(provider.get());
    }
  }

  @Override
  public Set<T> get() {
    if (values == null) {
      synchronized (this) {
        if (values == null) {
          values = Collections.newSetFromMap(new ConcurrentHashMap<>());
          resolveAll();
        }
      }
    }
    return Collections.unmodifiableSet(values);
  }
}
