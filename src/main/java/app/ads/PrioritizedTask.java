/*
 * FutureTask that wraps a Request2 and orders itself by Request2.comparePriority, so a priority
 * queue can sort pending requests.
 */
package app.ads;

import android.os.Message;

import java.util.concurrent.FutureTask;

class PrioritizedTask extends FutureTask<Message> implements Comparable
{
    private Request2 task;
    
    public PrioritizedTask(final Request2 task) {
        super(task);
        this.task = task;
    }
    
    public int compareByPriority(final PrioritizedTask prioritizedTask) {
        return this.task.comparePriority(prioritizedTask.task);
    }
    
    @Override
    public int compareTo(final Object o) {
        // Comparing with anything other than a PrioritizedTask throws ClassCastException.
        return this.compareByPriority((PrioritizedTask)o);
    }
}
