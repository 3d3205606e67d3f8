/*
 * Runnable that completes a loader at most once: under the loader's lock it removes the loader
 * from its registry and hands the state to the listener.
 */
package app.ads;

class CompletionDispatcher implements Runnable {
    final AdLoader3 loader;
    final AdListener listener;

    CompletionDispatcher(AdLoader3 loader, AdListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (this.loader.lock) {
            // Only a still-pending loader (status -2) is completed
            if (this.loader.state.status != -2) {
                return;
            }
            // Removal and notification share the lock with status changes, so the loader cannot
            // leave the pending state in between.
            this.loader.registry.getLoaders().remove(this.loader);
            this.listener.onComplete(this.loader.state);
        }
    }
}
