package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Controller for managing ad views
 * <p>Usage:
 * <br>- Instantiate this class within a specific activity
 * <br>- call {@link #show(AdViewConfig config)} where you want to display the ad
 * <br>- show the associated view, obtained by calling {@link #getView()}
 * <br>- Call start, pause, stop, destroy methods where you need them.
 * <b>Don't forget to call destroy on the controller</b>
 */
public class AdViewController implements Story.StoryStateListener, AdViewHolder.AdViewHost{

	private boolean adAvailable = false;
	private boolean enabled = false;
	private Context context;
	AdConfig3 config;
	private AdViewHolder presenter;
	private View adView;
	LayoutInflater inflater;
	/**
	 * A null config falls back to defaults with image, text and autoplay all enabled.
	 */
	public AdViewController(Context context, AdConfig3 config){
		if (config == null)
			this.config = new AdConfig3();
		else
			this.config = config;
		this.context = context;
		inflater = LayoutInflater.from(context);
		enabled = Story.isSupported();
		// On unsupported versions the controller stays disabled: show does nothing and getView
		// returns null.
		if (!enabled)
			return;
		
		// Story must already be initialized here, because the instance is dereferenced directly;
		// an active player counts as an available ad.
		if (Story.getInstance().isPlayerActive())
			adAvailable = true;
		// Registered so a later Ad_Available event can replace the placeholder with the ad.
		Story.addStoryStateListener(this);
	}
	
	public void onDestroy(){
		Story.removeStoryStateListener(this);
	}	
	/**
	 * Display the ad layout
	 * @param config The configuration of the ad layout
	 */
	public void show(AdViewConfig config){
		if (!enabled)
			return;
		// A supplied container is used as is; layoutId is inflated, without a parent, only when
		// none is given.
		adView = config.container;
		if (adView == null)
			adView = inflater.inflate(config.layoutId, null, false);
		presenter = new AdViewHolder(config, adView, this);
		presenter.refresh();
	}
	
	/**
	 * Get the view associated with the added ad
	 */
	public View getView(){
		return adView;	
	}
	@Override
	public void onStateChanged(StoryEvent event) {
		// Only the first Ad_Available triggers a refresh, since adAvailable is never reset.
		if (event == StoryEvent.Ad_Available && !adAvailable){
			adAvailable = true;
			if (presenter != null)
				presenter.refresh();
		}
		
	}

	@Override
	public void onError2(AdError2 error) {
		
	}

	@Override
	public boolean isAdAvailable() {
		return adAvailable;
	}

	@Override
	public String getAdText() { 
		StoryConfig textInfo = StoryConfigManager.getConfig();
		// Empty text when no config exists; AdViewHolder then hides the title view.
		String text = "";
		if (textInfo != null)
			text = textInfo.i();
		
		return text;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public AdConfig3 getConfig() {
		return config;
	}
	
	/**
	 * Notify the controller when associated activity gets resumed.
	 */
	public void start() { 
		if (presenter != null)
			presenter.start();
	}
	/**
	 * Notify the controller when associated activity gets paused.
	 */
	public void pause() { 
		if (presenter != null)
			presenter.pause();
	}
	/**
	 * Notify the controller when associated activity gets stopped.
	 */
	public void stop() { 
		if (presenter != null)
			presenter.stop();
	}
	/**
	 * Notify the controller to destroy all the resources associated with it
	 */
	public void destroy() {
		if (presenter != null)
			presenter.destroy();
	}
	
}
