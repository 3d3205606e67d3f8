/*
 * Runnable that calls back into its view's delayed-play method when scheduled.
 */
package app.ads;

class PlayTask implements Runnable
{
    final StoryInListVideoView owner;

    PlayTask(StoryInListVideoView view)
	{
        owner = view;
    }

    @Override
    public void run() 
    {
    	owner.playAfterDelay();
    }
}
