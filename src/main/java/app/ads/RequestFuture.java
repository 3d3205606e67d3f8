package app.ads;

import android.os.Message;

import java.util.concurrent.FutureTask;

/**
 * Comparable {@link FutureTask} for request priority and cancellation.
 * 
 */
class RequestFuture extends FutureTask<Message> implements
		Comparable<RequestFuture> {

	private Task2 request;

	public RequestFuture(Task2 request) {
		super(request);
		this.request = request;
	}

	/**
	 * Compares request priorities.
	 * 
	 * @see Comparable#compareTo(Object)
	 */
	public int compareRequestPriority(RequestFuture another) {
		return request.comparePriority(another.request);
	}

	/**
	 * Ordering comes entirely from Task2.comparePriority, so a priority queue orders futures by
	 * their request.
	 */
	@Override
	public int compareTo(RequestFuture another) {
		return compareRequestPriority(another);
	}

}
