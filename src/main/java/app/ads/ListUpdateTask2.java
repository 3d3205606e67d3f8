/*
 * Background task that updates the stored state of a thread's conversations for a list of ids. It
 * performs a timestamped update when a timestamp is given, and otherwise marks the ids as synced.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.List;

public class ListUpdateTask2 extends AsyncTask<Void, Void, Void> {

	private List<Long> ids;
	private long threadId;
	private long timestamp;

	public ListUpdateTask2(long threadId, List<Long> ids) {
		this.threadId = threadId;
		this.ids = ids;
	}
	
	
	public ListUpdateTask2(long threadId, List<Long> ids, long timestamp) {
		super();
		this.threadId = threadId;
		this.ids = ids;
		this.timestamp=timestamp;
	}


	@Override
	protected Void doInBackground(Void... nothing) {
		// The two-argument constructor leaves timestamp at 0, so those tasks always take the
		// markSyncedUpTo branch.
		if(timestamp!=0) {
			ContactDatabase.updateGroupConversations(threadId,ids,timestamp);
		}else {
			ContactDatabase.markSyncedUpTo(threadId, ids);
		}
		return null;
	}

	
}
