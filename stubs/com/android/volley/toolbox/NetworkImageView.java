// Stand-in for Volley's NetworkImageView in the shape PingerNetworkImageView extends (its fields
// and hooks under the names that subclass uses): url, default and error image, the current request
// and the core.ImageLoader. The subclass does the loading.
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import core.ImageLoader;

public class NetworkImageView extends ImageView {

    protected String 鷭;
    protected int 櫯;
    protected int ˮ͈;
    protected ImageLoader.ImageContainer Ą;
    protected ImageLoader ȃ;

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        鷭 = url;
        ȃ = imageLoader;
        鷭(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        櫯 = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        ˮ͈ = errorImage;
    }

    /**
     * Shows the default image, or none.
     */
    public void 鷭() {
        if (櫯 != 0) {
            setImageResource(櫯);
        } else {
            setImageBitmap(null);
        }
    }

    public void reset() {
        鷭();
    }

    /**
     * Loads the image of the url unless it is loaded or loading.
     */
    protected void 鷭(boolean isInLayoutPass) {
    }

    /**
     * Called when the view leaves its window.
     */
    protected void 櫯() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        鷭(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        櫯();
        super.onDetachedFromWindow();
    }
}
