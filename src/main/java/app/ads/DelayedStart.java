/*
 * Runnable that marks its DelayedTask ready and starts it right away if a start was already
 * requested.
 */
package app.ads;

class DelayedStart implements Runnable
{
    final DelayedTask task;
    
    DelayedStart(final DelayedTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.ready = true;
        if (this.task.pending) {
            this.task.start();
        }
    }
}
