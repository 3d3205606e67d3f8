// Stand-in for Volley's NetworkImageView in the shape PingerNetworkImageView extends (its fields
// and hooks under the names that subclass uses): url, default and error image, the current
// request and the core.ImageLoader. The subclass does the loading.
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import core.ImageLoader;

public class NetworkImageView extends ImageView {

    protected String \u9ded;
    protected int \u6aef;
    protected int ˮ͈;
    protected ImageLoader.ImageContainer \u0104;
    protected ImageLoader \u0203;

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        \u9ded = url;
        \u0203 = imageLoader;
        \u9ded(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        \u6aef = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        ˮ͈ = errorImage;
    }

    /**
     * Shows the default image, or none.
     */
    public void \u9ded() {
        if (\u6aef != 0) {
            setImageResource(\u6aef);
        } else {
            setImageBitmap(null);
        }
    }

    public void reset() {
        \u9ded();
    }

    /**
     * Loads the image of the url unless it is loaded or loading.
     */
    protected void \u9ded(boolean isInLayoutPass) {
    }

    /**
     * Called when the view leaves its window.
     */
    protected void \u6aef() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        \u9ded(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        \u6aef();
        super.onDetachedFromWindow();
    }
}
