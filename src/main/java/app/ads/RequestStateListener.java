package app.ads;

public interface RequestStateListener {

	/**
	 * Notification to a request queue listener that a request has finished.
	 */
	void onRequestFinished(Task2 result);

	/**
	 * Notification to a request queue listener that a request was cancelled.
	 */
	void onRequestCancelled(Task2 result);

	/**
	 * Notification to a request queue listener that a request was retried.
	 */
	void onRequestRetried(Task2 result);

}
