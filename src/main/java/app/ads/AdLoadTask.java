package app.ads;

/**
 * A step whose success the waterfall reads through isComplete after waiting on the shared
 * semaphore.
 */
public abstract class AdLoadTask extends AdLoader2 {

    /**
     * Whether or not the task is marked as complete
     * @return true if so
     */
    public abstract boolean isComplete();
}
