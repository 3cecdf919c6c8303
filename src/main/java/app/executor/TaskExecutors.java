package app.executor;

import java.util.concurrent.Executor;

/**
 * The app's executors: one disk thread, a priority pool for network work and the main thread.
 */
public interface TaskExecutors {
    Executor getDiskIO();

    PriorityThreadPool getNetworkPool();

    Executor getMainThread();
}
