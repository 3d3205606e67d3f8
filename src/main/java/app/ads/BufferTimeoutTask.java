/*
 * Timer task that reports a buffer timeout to the owning StoryImpl on the timer thread.
 */
package app.ads;

class BufferTimeoutTask extends java.util.TimerTask {
	
	final StoryImpl owner;
	
	BufferTimeoutTask(StoryImpl owner){
		this.owner = owner;
	}

	@Override
	public void run() {	
		this.owner.onBufferTimeout();
	}

}
