package app.ads;

/**
 * Each loader returns the next state to run, and null marks the final one.
 */
public abstract class AdLoader2 {

    /**
     * Begins loading (if applicable) and returns state (if the current state is not the final)
     *
     * @return AdLoader2 instance
     */
    public abstract AdLoader2 load();
}
