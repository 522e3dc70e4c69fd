/*
 * Builds fixed-size thread pools whose idle threads, including core ones, exit after 60 seconds.
 * Each pool is wrapped so callers cannot reconfigure it.
 */
package ipc.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {

  @Override
  public final ExecutorService newSingleExecutor(ThreadFactory threadFactory, int maxCapacity) {
    // Delegates to the general builder with exactly one thread.
    return newExecutor(1, threadFactory, 1);
  }

  @Override
  public final ExecutorService newExecutor(int corePoolSize, ThreadFactory threadFactory, int maxCapacity) {
    ThreadPoolExecutor executor = new ThreadPoolExecutor(
        corePoolSize, corePoolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
    executor.allowCoreThreadTimeOut(true);
    return Executors.unconfigurableExecutorService(executor);
  }

}
