package app.ads;

import android.os.Message;

/**
 * Request wrapper used to create {@link Task2} instances out of
 * pre-packaged request messages.
 * 
 */
class MessageRequest2 extends Task2 {

	private Message message;

	private boolean retryable;
	private boolean loggingEnabled;

	protected MessageRequest2(Message message, boolean cancellable, boolean loggingEnabled) {
		super(message.what);

		this.message = message;
		// The cancellable flag is stored here and returned by isCancellable.
		this.retryable = cancellable;
		this.loggingEnabled = loggingEnabled;
	}

	@Override
	public boolean isCancellable() {
		return retryable;
	}

	/**
	 * Completes with a copy of the prepackaged message instead of doing any work.
	 */
	@Override
	protected void doRequest(Message returnMessage) {
		// copy the request
		returnMessage.copyFrom(message);
	}

    @Override
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

}
