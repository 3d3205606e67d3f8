/*
 * A Task whose run executes the holder of the delegate sender passed to its superclass, also
 * keeping the owner sender.
 */
package app.ads;

class DelegateTask extends Task
{
    final EventSender owner;

    DelegateTask(EventSender owner, EventSender delegate)
    {
        super(delegate);
        this.owner = owner;
    }

    @Override
    void run()
    {
        delegate.holder.execute();
    }
}
