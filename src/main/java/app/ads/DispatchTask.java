/*
 * Task that, when executed, stores the value produced by Values.fromString under its key in the
 * shared AdManager2 instance.
 */
package app.ads;

class DispatchTask extends Task {
    final EventSender sender;
    final String key;
    final String value;

    DispatchTask(EventSender receiver, EventSender sender, String key, String value) {
        super(sender);
        this.sender = receiver;
        this.key = key;
        this.value = value;
    }

    @Override
    void execute() {
        AdManager2.instance.put(this.key, Values.fromString(this.value));
    }
}
