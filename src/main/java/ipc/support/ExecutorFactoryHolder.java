/*
 * Hands out one shared executor factory held in a volatile field, which starts as the default
 * thread-pool factory.
 */
package ipc.support;

public final class ExecutorFactoryHolder {
  
  private static final ExecutorFactory DEFAULT_EXECUTOR_FACTORY = new DefaultExecutorFactory();

  private static volatile ExecutorFactory executorFactory = DEFAULT_EXECUTOR_FACTORY;

  public static ExecutorFactory getExecutorFactory() {
    return executorFactory;
  }

}
