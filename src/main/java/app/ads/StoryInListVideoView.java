package app.ads;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Drives ad playback from scroll position: pauses when too little of the view shows, and schedules
 * a delayed play when enough shows.
 */
class StoryInListVideoView extends StoryNativeVideoView implements ViewTreeObserver.OnScrollChangedListener
{
	private ScheduledThreadPoolExecutor playExecutor;
	private int playDelay;
	private Runnable playRunnable;
	private ViewTreeObserver viewTreeObserver;

	/**
	 * variables for check whether video is visible or not
	 */
	private float visibleRatio;

	/**
	 * init
	 */
	StoryInListVideoView(Context context, AdPosition position, boolean showSkip, boolean showControls)
	{
		super(context, position, showSkip, showControls);

		Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: ctor called");
	}

	/**
	 * init
	 */
	@Override
	protected void init()
	{
		Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: init called");

		super.init();

		StoryConfig adConfig = StoryConfigManager.getConfig();

		/**
		 * get delay before playback from config
		 */
		playDelay = adConfig.getPlayDelay();

		// The config holds a percentage, so 60 becomes 0.6.
		visibleRatio = ((float)adConfig.getVisibleRatio()) / 100;

		getViewTreeObserver().addOnScrollChangedListener(this);

		playRunnable = new PlayTask(this);
	}

	/**
	 * called when list view is scrolled
	 */
	@Override
	public void onScrollChanged()
	{
		/**
		 * find the ads list view
		 */
		AbsListView listView = findListView();

		VideoPlayer adPlayer = Story.getInstance().getPlayer();

		// While activityPaused is set, scroll changes are ignored and the visibility flag keeps
		// its last value.
		if(activityPaused)
		{
			Logger3.log(1, 64, "StoryInListVideoView", "onScrollChange, activity is paused. ignoring");

			return;
		}

		/**
		 * listView or adPlayer is null - not playing something
		 */
		if(listView == null || adPlayer == null)
		{
			visibility = app.ads.Visibility.NotVisible;

			return;
		}

		/**
		 * get current visible portion of ad 
		 */
		Rect actualPosition = new Rect();

		/**
		 * ad is completely invisible when get local visible rect returns false! 
		 */
		if(!getLocalVisibleRect(actualPosition))
		{
			/**
			 * pause is necessary only if surface view isn't destroyed
			 */
			if(!setBlackBackground())
			{
				Logger3.log(1, 64, "StoryInListVideoView", "onScrollChange, surface is not attached. ignoring");
			}
			else
			{
				/**
				 * if video is playing, pause it
				 */
				if(adPlayer.isPlaying())
				{
					Logger3.log(1, 64, "StoryInListVideoView", "Calling pause from onScrollChange");

					adPlayer.pause();
					Story.getInstance().onSkipped();
				}
			}

			visibility = app.ads.Visibility.NotVisible;

			return;
		}

		int totalHeight = getHeight();

		float invisibleRatio = 1.0F - visibleRatio;

		/**
		 * the view is only partially visible; decide by the configured visible ratio
		 */
		if(actualPosition.height() < totalHeight)
		{
			// This threshold equals totalHeight * visibleRatio; with a height of 400 and a ratio
			// of 0.6, fewer than 240 visible pixels pauses playback.
			if(actualPosition.height() < totalHeight - (totalHeight * invisibleRatio))
			{
				/**
				 * cancel play executor, because view isn't visible enough
				 */
				cancelPlayExecutor();

				/**
				 * pause is necessary only if the surface view isn't destroyed!
				 */
				if(!setBlackBackground())
				{
					Logger3.log(1, 64, "StoryInListVideoView", "onScrollChange, surface is not attached. ignoring");
				}
				else
				{
					/**
					 * if video is playing, pause it
					 */
					if(adPlayer.isPlaying())
					{
						adPlayer.pause();
						Story.getInstance().onSkipped();
					}
				}
			}
			/**
			 * if the view is visible enough, but not on the entire screen - start playback if needed
			 */
			else
			{
				showPausedFrame();
			}

			visibility = app.ads.Visibility.PartiallyVisible;
		}
		else
		{
			/**
			 * if the view is on the entire screen, play
			 */
			if((visibility != app.ads.Visibility.FullyVisible) || (!adPlayer.isPlaying()))
			{
				showPausedFrame();
			}

			visibility = app.ads.Visibility.FullyVisible;
		}
	}

	/**
	 * starts delayed playback if needed
	 */
	private void showPausedFrame()
	{
		Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: startPlayingIfNeeded called");

		/**
		 * if already initiated to play, doesn't need to do that again
		 */
		if(playExecutor != null || !Story.isInitialized() || !setBlackBackground())
		{
			Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: startPlayingIfNeeded already initiated play, or view is not attached");

			return;
		}

		VideoPlayer adPlayer = Story.getInstance().getPlayer();

		PlayerState state = adPlayer.getState();

		/**
		 * if ad player can play and the video wasn't played - we should start playback
		 */
		if(adPlayer.canPlay() && (state == PlayerState.Paused || (state == PlayerState.Prepared && shouldAutoPlay())))
		{
			Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: startPlayingIfNeeded running play executor");

			/**
			 * schedule playback after the configured delay
			 */
			playExecutor = new ScheduledThreadPoolExecutor(1);
			// playRunnable runs on the executor's own thread, not the UI thread.
			playExecutor.schedule(playRunnable, playDelay, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * on layout, make sure the scroll listener is registered on a live view tree observer
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		/**
		 * add the scroll change listener again if the observer is missing or no longer alive
		 */
		if(viewTreeObserver == null || !viewTreeObserver.isAlive())
		{
			viewTreeObserver = getViewTreeObserver();
			viewTreeObserver.addOnScrollChangedListener(this);
		}
	}

	/**
	 * plays the ad video
	 */
	public void playAfterDelay()
	{
		/**
		 * if play executor is null (maybe someone canceled it) we shouldn't play the ad anymore
		 * or if for some reason it was already shut down 
		 */
		if(playExecutor == null || playExecutor.isShutdown())
		{
			return;
		}

		VideoPlayer adPlayer = Story.getInstance().getPlayer();

		/**
		 * if we're already playing - no need to start again
		 */
		if(adPlayer != null && !adPlayer.isPlaying())
		{
			/**
			 * if visibility is invalid at this point (maybe someone changed it, we shouldn't play
			 */
			if(visibility == app.ads.Visibility.NotVisible)
			{
				return;
			}

			Story.getInstance().onAdViewed();

			Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: calling resume video from run");

			resumeVideo(false);
		}

		/**
		 * shut down and clear the executor reference
		 */
		ScheduledThreadPoolExecutor executor = playExecutor;
		if(executor != null)
		{
			executor.shutdown();
		}
		playExecutor = null;
	}

	/**
	 * find list view
	 */
	private AbsListView findListView()
	{
		ViewParent parent = this.getParent();
		// Walks every ancestor, so a list view several levels up is found; returns null outside
		// any list.
		while(parent != null)
		{
			if(parent instanceof AbsListView)
			{
				return (AbsListView)parent;
			}

			parent = parent.getParent();
		}

		return null;
	}

	/**
	 * this function cancels the execution of running play executor. 
	 */
	private void cancelPlayExecutor()
	{
		if(playExecutor != null)
		{
			Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: cancelPlayExecutor cancelling running play executor");

			playExecutor.shutdownNow();
			playExecutor = null;
		}
	}

	/**
	 * when view's window is detached, we cancel the pending play executor
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		Logger3.log(1, 64, "StoryInListVideoView", "StoryInListVideoView: onDetachedFromWindow called");

		super.onDetachedFromWindow();

		// A detached view must not start playing after the delay.
		cancelPlayExecutor();

		// The listener is registered in init and again in onLayout; onLayout registers it again after reattach.
		ViewTreeObserver observer = getViewTreeObserver();
		if(observer.isAlive())
		{
			observer.removeOnScrollChangedListener(this);
			observer.removeOnScrollChangedListener(this);
		}
		viewTreeObserver = null;
	}

	/**
	 * we want to overwrite this function and not do any changes on visibility. we manually set the visibility flag!
	 */
	@Override
	protected void updateVisibility(int visibility)
	{
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause()
	{
		// Cancel first so a pending delayed play cannot resume the video after the pause.
		cancelPlayExecutor();
		
		super.onPause();
	}
}
