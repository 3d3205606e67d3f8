/*
 * Timer task that runs the owner's delayed fetch, then clears the owner's pending fetch timer.
 */
package app.ads;

class FetchTask2 extends java.util.TimerTask{

	final StoryImpl owner;
	
	FetchTask2(StoryImpl owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		
		owner.startFetch();
		owner.scheduledFetch = null;
	}

}
