/*
 * Creates threads that first lower themselves to background priority and then run the given task;
 * a failure to change priority is swallowed, so the task still runs.
 */
package app.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    PriorityThreadFactory(int priority) {
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable th) {
                }
                runnable.run();
            }
        });
    }
}
