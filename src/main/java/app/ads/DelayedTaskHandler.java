/*
 * Runs the task on the given Looper's thread for each message whose what is 1; any other message
 * gets Handler's default handling.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class DelayedTaskHandler extends Handler {
	final Runnable task;

	DelayedTaskHandler(Runnable task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				task.run();
				break;
			default:
				super.handleMessage(msg);
		}
	}
}
