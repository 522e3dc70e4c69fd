/*
 * Abstracts how thread pools are created, so callers can ask for a single-thread or sized executor
 * built from a given thread factory.
 */
package ipc.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {

  public ExecutorService newSingleExecutor(ThreadFactory threadFactory, int maxCapacity);

  public ExecutorService newExecutor(int corePoolSize, ThreadFactory threadFactory, int maxCapacity);

}
