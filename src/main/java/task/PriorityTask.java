package task;

/**
 * A Runnable submitted to PriorityThreadPool. priority is a project enum unboxed as ordinal + 1
 * (0 would be null); a higher ordinal runs first. sequence breaks ties: the lower number, i.e. the
 * task created first, runs first.
 */
public abstract class PriorityTask implements Runnable {
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_SEQUENCE = new java.util.concurrent.atomic.AtomicInteger();

    public final int priority;
    public final int sequence;

    protected PriorityTask(int priority) {
        this.priority = priority;
        this.sequence = NEXT_SEQUENCE.getAndIncrement();
    }
}
