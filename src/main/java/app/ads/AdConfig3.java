/*
 * Holds three display flags for an ad, all true by default; each setter returns the same instance
 * so calls can be chained.
 */
package app.ads;

public class AdConfig3 {
	boolean showImage = true, showText = true, autoPlay = true;
	public AdConfig3(){}
	public AdConfig3 setShowImage(boolean showImage){
		this.showImage = showImage;
		return this;
	}
	public AdConfig3 setShowText(boolean showText){
		this.showText = showText;
		return this;
	}
	public AdConfig3 setAutoPlay(boolean autoPlay){
		this.autoPlay = autoPlay;
		return this;
	}
}
