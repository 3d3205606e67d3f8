package app.ads;

import android.view.ViewGroup;

/**
 * Configuration of the layout an ad is displayed in, built with {@link Builder}.
 */
public class AdViewConfig {
	ViewGroup container;
	/**
	 * Image, title, close, footer and content ids of 0 mean the element is not used, and
	 * AdViewHolder skips them.
	 */
	int layoutId, imageId, titleId, containerId, footerId,
			closeId,contentId;
	/**
	 * Bottom_Left unless the builder sets another position.
	 */
	AdPosition position = AdPosition.Bottom_Left;
	private AdViewConfig(Builder builder){
		this.container = builder.container;
		this.layoutId = builder.layoutId;
		this.imageId = builder.imageId;
		this.titleId = builder.titleId;
		this.containerId = builder.containerId;
		this.footerId = builder.footerId;
		this.closeId = builder.closeId;
		this.contentId = builder.contentId;
		this.position = builder.position;
	}
	public static class Builder {
		/**
		 * Only containerId, footerId and position have setters; the other ids stay 0 and container
		 * stays null.
		 */
		private ViewGroup container = null;
		private int layoutId = 0, imageId = 0, titleId = 0, footerId = 0,
				closeId = 0, containerId = 0, contentId = 0;
		AdPosition position = AdPosition.Bottom_Left;
		
		/**
		 * The layout is inflated only when no container view is supplied.
		 */
		public Builder(int layoutId){
			this.layoutId = layoutId;
		}
		/**
		 * Sets the id of the container view the ad is added to
		 * @param id The id for the container element
		 * @return The same instance to provide a fluent interface
		 */
		public Builder setContainerId(int id){
			this.containerId = id;
			return this;
		}
		/**
		 * To provide a different branding footer (optional)
		 * @param id The id for the footer element
		 * @return The same instance to provide a fluent interface
		 */
		public Builder setFooterId(int id){
			this.footerId = id;
			return this;
		}
		public Builder setPosition(AdPosition position){
			this.position = position;
			return this;
		}
		public AdViewConfig build(){
			return new AdViewConfig(this);
		}
	}
}
