/*
 * A fixed-size thread pool whose waiting tasks sit in a priority queue; submit wraps each task in
 * a PriorityFuture, so the queue orders work by task priority instead of by arrival.
 */
package app.executor;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import task.PriorityTask;

public class PriorityThreadPool extends ThreadPoolExecutor {
    PriorityThreadPool(int threadCount, ThreadFactory threadFactory) {
        super(threadCount,
                threadCount,
                0L,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<>(),
                threadFactory);
    }

    @Override
    public Future<?> submit(Runnable runnable) {
        // Only PriorityTask runnables are accepted; any other runnable fails this cast.
        PriorityFuture future = new PriorityFuture((PriorityTask) runnable);
        execute(future);
        return future;
    }
}
