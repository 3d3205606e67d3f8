/*
 * Finds the optional image, title, close and footer views by the ids in an AdViewConfig, then
 * fills the container with a placeholder or, when the host reports an ad, a video view. The host
 * supplies availability, title text, context and AdConfig3 flags. refresh shows the title only
 * when text exists and swaps the placeholder for the video view once an ad appears; the lifecycle
 * calls forward to that video view and do nothing before it exists.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper class to hold view instances and update them when needed
 */
class AdViewHolder {
	StoryNativeVideoView adView;
	View closeButton;
	ViewGroup container;
	View placeholderView;
	AdPosition position;
	AdViewHost host;
	TextView footerView, titleView;
	ImageView imageView;
	interface AdViewHost {
		public boolean isAdAvailable();
		public String getAdText();
		public Context getContext();
		public AdConfig3 getConfig();
	}
	
	AdViewHolder(AdViewConfig config, View view, AdViewHost host){
		// Lets code holding the view reach this holder through getTag.
		view.setTag(this);
		this.host = host;
		if (config.imageId != 0)
			imageView = (ImageView)view.findViewById(config.imageId);
		if (config.titleId != 0)
			titleView = (TextView)view.findViewById(config.titleId);
		if (config.closeId != 0){
			closeButton = view.findViewById(config.closeId);
			closeButton.setOnClickListener(new ClickForwarder(this));
		}
		if (config.footerId != 0)
			footerView = (TextView)view.findViewById(config.footerId);
		position = config.position;
		container = (ViewGroup)view.findViewById(config.containerId);
		if (!host.isAdAvailable()){
			if (config.contentId !=0)
				placeholderView = view.findViewById(config.contentId);
			else addPlaceholderView();
		}else addAdView();
	}
	private void addPlaceholderView(){
		placeholderView = new LoadingView(host.getContext());
		container.addView(placeholderView);
	}
	private void addAdView(){

		AdConfig3 config = host.getConfig();
		// showImage picks the in-list video view, otherwise the native one; both get the position,
		// showText and autoPlay flags.
		if (config.showImage)
			adView = new StoryInListVideoView(host.getContext(), position, config.showText, config.autoPlay);
		else adView = new StoryNativeVideoView(host.getContext(), position, config.showText, config.autoPlay);
		// -1 is MATCH_PARENT, so the video view fills the container in both directions.
		container.addView(adView, new RelativeLayout.LayoutParams(-1,-1));
	}
	protected void onAttach(){
		
	}
	void refresh(){
		if (imageView != null)
			imageView.setVisibility(View.GONE);
		if (titleView != null){
			if (!TextUtils.isEmpty(host.getAdText())){
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(host.getAdText());
			}else titleView.setVisibility(View.GONE);
		}
		if (footerView != null)
			footerView.setText("Served by Story");
		
		// Runs once: after addAdView sets adView, later refreshes skip this branch.
		if (host.isAdAvailable() && adView == null){
			placeholderView.setVisibility(View.GONE);
			addAdView();
		}
		if (adView != null)
			adView.populate();

	}
	void start(){
		if (adView != null){
			adView.onResume();
			adView.populate();
		}	
	}
	
	void pause(){
		if (adView != null)
			adView.pause();			
	}
	
	void stop(){
		if (adView != null)
			adView.stop();			
	}
	
	void destroy(){
		if (adView != null)
			adView.muteVideo();
	}
}
