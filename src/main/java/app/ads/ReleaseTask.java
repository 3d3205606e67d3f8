/*
 * release() runs the inherited owner's delegate; the target goes to Task and the manager is only
 * stored.
 */
package app.ads;

class ReleaseTask extends Task {

    final EventSender manager;

    ReleaseTask(EventSender manager, EventSender target) {
        super(target);
        this.manager = manager;
    }

    @Override
    void release() {
        owner.delegate.run();
    }
}
