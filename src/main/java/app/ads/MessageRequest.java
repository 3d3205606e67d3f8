package app.ads;

import android.os.Message;

/**
 * MessageRequest can be used to submit a message to our request service,
 * This allows integrating message dispatching and request execution with our request service
 */
class MessageRequest extends Request2 {

    private Message message;
    private boolean sticky;
    private boolean debug;

    protected MessageRequest(Message message, boolean sticky, boolean debug) {
        // The message's what becomes the request type, so listeners registered for that type
        // receive it.
        super(message.what);
        this.message = message;
        this.sticky = sticky;
        this.debug = debug;
    }

    @Override
    public boolean shouldDeliver() {
        return sticky;
    }

    @Override
    protected void execute(Message message) {
        // The stored message is copied into the one process obtained, and that copy is what gets
        // delivered.
        message.copyFrom(this.message);
    }

    @Override
    public boolean isDebug() {
        return debug;
    }
}
