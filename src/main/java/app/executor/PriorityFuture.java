/*
 * Wraps a PriorityTask as a FutureTask with a null result, so a priority queue can order it by the
 * task's priority and sequence.
 */
package app.executor;

import java.util.concurrent.FutureTask;

import task.PriorityTask;

public class PriorityFuture extends FutureTask<PriorityTask> implements Comparable {
    private final PriorityTask task;

    PriorityFuture(PriorityTask priorityTask) {
        super(priorityTask, null);
        this.task = priorityTask;
    }

    // higher priority first; equal priorities keep submission order
    @Override
    public int compareTo(Object o) {
        PriorityFuture other = (PriorityFuture) o;
        int priority = task.priority;
        int otherPriority = other.task.priority;
        // Priorities 5 and 3 give 3 - 5 = -2, which places the priority-5 task ahead.
        return priority == otherPriority ? task.sequence - other.task.sequence : otherPriority - priority;
    }
}
