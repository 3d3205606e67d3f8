package app.ads;

import android.os.Message;

/**
 * Interface for classes that want to receive the result of a request.
 * 
 */
public interface RequestListener2 {

	/**
	 * Callback when a request completes.
	 * 
	 * @param request
	 *            completed request.
	 * @param result
	 *            associated result.
	 */
	void onRequestCompleted(Task2 request, Message result);

}
