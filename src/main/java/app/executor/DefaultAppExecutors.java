/*
 * Builds the three executors the app shares: a fixed-size priority pool for network work on
 * background-priority threads, a single-thread disk executor that runs tasks one at a time in
 * order, and a main-thread executor.
 */
package app.executor;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultAppExecutors implements TaskExecutors {

    private final Executor diskIO;
    private final Executor mainThread;
    private final PriorityThreadPool networkPool;

    /**
     * Two threads per core plus one, so 4 cores give 9 threads.
     */
    private static final int THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 2 + 1;


    DefaultAppExecutors() {
        PriorityThreadFactory priorityThreadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        networkPool = new PriorityThreadPool(THREAD_COUNT, priorityThreadFactory);
        diskIO = Executors.newSingleThreadExecutor();
        mainThread = new MainThreadExecutor();
    }

    public Executor getDiskIO() {
        return diskIO;
    }

    public PriorityThreadPool getNetworkPool() {
        return networkPool;
    }

    public Executor getMainThread() {
        return mainThread;
    }
}
