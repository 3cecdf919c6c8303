/*
 * Keeps one process-wide AppExecutors, created lazily on the first getInstance call behind a
 * class-level lock, and hands out the single DefaultAppExecutors it builds when constructed.
 */
package app.executor;

public class AppExecutors {
    private static AppExecutors instance;
    private final TaskExecutors executors = new DefaultAppExecutors();

    private AppExecutors() {
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public TaskExecutors getExecutors() {
        return this.executors;
    }
}
