/*
 * Wraps a ThreadPoolExecutor whose queue accepts at most two waiting tasks, so bursts grow the
 * pool toward maxThreads before tasks pile up. Sizes come from AppConfig with defaults, or from
 * the three-argument constructor; both routes call createExecutor, which must run after the size
 * fields are set. execute and post both hand the task to the pool, and stop shuts the pool down
 * without interrupting running tasks.
 */
package app.task;

import files.StatusCodes;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;

public class TaskExecutor implements StatusCodes.TaskRunner {

    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> queue;
    int pendingCount = 0;
    private AppConfig config;
    private int minThreads;
    private int maxThreads;
    private int keepAliveSeconds;
    public TaskExecutor() {
        config = AppConfig.getInstance();
        // An empty config value falls back to the default (3 minimum, 8 maximum, 10 s keep-alive);
        // a non-numeric value makes parseInt throw NumberFormatException out of the constructor.
        minThreads = config.getConfig("minthread").isEmpty() ? 3 :
                Integer.parseInt(config.getConfig("minthread"));
        maxThreads = config.getConfig("maxthread").isEmpty() ? 8 :
                Integer.parseInt(config.getConfig("maxthread"));
        keepAliveSeconds = config.getConfig("keepalivetime").isEmpty() ? 10 :
                Integer.parseInt(config.getConfig("keepalivetime"));
        createExecutor();
    }

    public TaskExecutor(int minThreads, int maxThreads, int keepAliveSeconds) {
        this.maxThreads = maxThreads;
        this.minThreads = minThreads;
        this.keepAliveSeconds = keepAliveSeconds;
        createExecutor();
    }

    private void createExecutor() {
        queue = new LinkedBlockingQueue<Runnable>() {

            private static final long serialVersionUID = -6903933921423432194L;

            @Override
            public boolean offer(Runnable runnable) {
                // Refusing once two tasks wait makes the pool start more threads;
                // when it is full, the rejection handler queues the task and blocks.
                if (this.size() <= 1) {
                    return super.offer(runnable);
                } else {
                    return false;
                }
            }

        };
        executor = new ThreadPoolExecutor(minThreads, maxThreads, keepAliveSeconds,
                TimeUnit.SECONDS, queue);

        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r,
                                          ThreadPoolExecutor executor) {
                try {
                    // put does not go through the size check in offer, so once every thread is
                    // busy the queue can hold more than two tasks. An interrupt while waiting
                    // restores the interrupt flag, and the task is not queued.
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        });
    }


    @Override
    public void execute(Runnable r) {
        executor.execute(r);
    }

    public void post(Runnable r) {
        executor.execute( r);
    }

    @Override
    public void stop() {
        // shutdown lets running and queued tasks finish, and the isShutdown check makes a second
        // stop call do nothing.
        if(!executor.isShutdown()) executor.shutdown();
    }
}
