package com.galvidex.sideline.volley;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import com.android.volley.toolbox.NetworkImageView;

import app.ads.AppCaches;
import core.ImageLoadHandler;
import core.ImageLoader;
import app.ads.PhoneUtils;

/**
 * A NetworkImageView that loads through the AppCaches image loader. It adds an optional maximum
 * decode size, a progress bar, an empty view and a load listener.
 */
public class PingerNetworkImageView extends NetworkImageView {
	private int maxWidth;
	private int maxHeight;
	private ProgressBar progressBar;
	private float maxWidthPercentage;
	private float maxHeightPercentage;
	private boolean resetOnDetached;
	private boolean preserveOldPicture;
	private View emptyView;
	private ImageLoadListener loadListener;

	public interface ImageLoadListener {
		public void onLoadStarted();

		public void onLoadFinished(boolean succeeded);
	}

	// Accessors used by the image load callbacks
	public static int getDefaultImageResource(PingerNetworkImageView view) {
		return view.櫯;
	}

	public static ImageLoader.ImageContainer getImageContainer(PingerNetworkImageView view) {
		return view.Ą;
	}

	public static ImageLoader.ImageContainer getLoadingContainer(PingerNetworkImageView view) {
		return view.Ą;
	}

	public static void dispatchLoadFinished(PingerNetworkImageView view, boolean succeeded) {
		view.notifyImageLoaded(succeeded);
	}

	public static void dispatchLoadStarted(PingerNetworkImageView view) {
		view.notifyLoadStarted();
	}

	public static void showProgress(PingerNetworkImageView view, boolean visible) {
		view.setProgressVisible(visible);
	}

	public PingerNetworkImageView(Context context) {
		this(context, null);
	}

	public PingerNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PingerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// -1 marks a limit as unset, for both the pixel pair and the percentage pair.
		setMaxSize(-1, -1);
		if(attrs != null) {
			// These are fractions of the screen size, and they read as -1f when the attribute is
			// absent.
			maxWidthPercentage = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/com.galvidex.sideline", "maxWidthPercentage", -1f);
			maxHeightPercentage = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/com.galvidex.sideline", "maxHeightPercentage", -1f);
		}
		setResetOnDetachedFromWindow(true);
	}


	public void setMaxSize(int maxWidth, int maxHeight) {
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}

	public void setMaxSizePercentage(float widthPercentage, float heightPercentage) {
		this.maxWidthPercentage = widthPercentage;
		this.maxHeightPercentage = heightPercentage;
	}

	public void setProgressBar(ProgressBar bar) {
		this.progressBar = bar;
	}

	public void setImageUrl(String url) {
		super.setImageUrl(url, AppCaches.getInstance().getImageLoader());
	}

	// Resets the view to its empty state and shows the empty view
	@Override
	public void 鷭() {
		super.鷭();
		setEmptyViewVisibility(true);
	}

	public void setEmptyView(View view) {
		this.emptyView = view;
	}

	public void setEmptyViewVisibility(boolean visible) {
		if (emptyView != null) {
			emptyView.setVisibility(visible ? VISIBLE : INVISIBLE);
		}
	}


	public void clearRequestContainer() {
		Ą = null;
	}

	public void setOnImageLoadListener(ImageLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public String getImageUrl() {
		return 鷭;
	}

	public boolean isResetOnDetachedFromWindow() {
		return resetOnDetached;
	}

	public void setResetOnDetachedFromWindow(boolean resetOnDetached) {
		this.resetOnDetached = resetOnDetached;
	}

	public boolean isPreserveOldPictureWhileLoading() {
		return preserveOldPicture;
	}

	public void setPreserveOldPictureWhileLoading(boolean preserveOldPicture) {
		this.preserveOldPicture = preserveOldPicture;
	}

	private boolean hasMaxSize() {
		// Each pair applies only when both of its values are set. The compute methods prefer the
		// pixel pair over the percentages.
		return (maxHeight != -1 && maxWidth != -1) ||
				(maxWidthPercentage != -1 && maxHeightPercentage != -1);
	}

	private int computeMaxWidth() {
		if (maxHeight != -1 && maxWidth != -1) {
			return maxWidth;
		} else if (maxWidthPercentage != -1 && maxHeightPercentage != -1) {
			DisplayMetrics metrics = PhoneUtils.getDisplayMetrics();
			// For example, a 1080 px wide screen with 0.5 gives 540. The cast truncates any
			// fraction.
			return (int) (metrics.widthPixels * maxWidthPercentage);
		}
		// This is reached only when no limit is set, and callers check hasMaxSize first.
		return 0;
	}

	private int computeMaxHeight() {
		if (maxHeight != -1 && maxWidth != -1) {
			return maxHeight;
		} else if (maxWidthPercentage != -1 && maxHeightPercentage != -1) {
			DisplayMetrics metrics = PhoneUtils.getDisplayMetrics();
			return (int) (metrics.heightPixels * maxHeightPercentage);
		}
		return 0;
	}

	// Loads the image for the current URL if it is not already loaded or loading
	@Override
	protected void 鷭(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();

		boolean isFullyWrapContent = getLayoutParams() != null && getLayoutParams().height ==
				LayoutParams
						.WRAP_CONTENT && getLayoutParams().width == LayoutParams.WRAP_CONTENT;
		// if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
		// view, hold off on loading the image.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(鷭)) {
			if (Ą != null) {
				Ą.鷭();
				Ą = null;
			}
			鷭();
			return;
		}

		// if there was an old request in this view, check if it needs to be canceled.
		if (Ą != null && Ą.ȃ() != null) {
			if (Ą.ȃ().equals(鷭)) {
				// if the request is from the same URL, return.
				if (Ą.櫯()) {
					setProgressVisible(true);
				} else if (!isInLayoutPass) {
					notifyImageLoaded(true);
				}
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's fetching a different URL.
				Ą.鷭();
				// When the old picture is preserved, it stays visible until the new image arrives
				// instead of being reset now.
				if (!isPreserveOldPictureWhileLoading()) {
					鷭();
				}

			}
		}

		// The pre-existing content of this view didn't match the current URL. Load the new
		// image
		// from the network.
		if (getDrawable() == null) {
			鷭();
		}

		setProgressVisible(true);

		// Load the image with the proper image and size.
		final ImageLoadHandler listener = new ImageLoadHandler(this, isInLayoutPass);
		// The maximum sizes are passed only when a limit exists. Otherwise the loader's plain
		// overload is used.
		if (hasMaxSize()) {
			Ą =ȃ.鷭(鷭,
					listener, computeMaxWidth(), computeMaxHeight());
		} else {
			Ą =ȃ.鷭(鷭,
					listener);
		}

	}

	// Cancels the pending request when the view is detached
	@Override
	protected void 櫯() {
		// The reset flag is on by default from the constructor. When it is off, the request is
		// kept across detach.
		if (Ą != null && isResetOnDetachedFromWindow()) {
			Ą.鷭();
			鷭();
			Ą = null;
		}
	}

	private void notifyImageLoaded(boolean isInLayoutPass) {
		if (loadListener != null) loadListener.onLoadFinished(isInLayoutPass);
	}

	private void notifyLoadStarted() {
		if (loadListener != null) loadListener.onLoadStarted();
	}

	private void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			// GONE frees the bar's layout space, while the empty view uses INVISIBLE and keeps its
			// space.
			progressBar.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public void setErrorImageOrNull() {
		// 0 is never a valid resource id, so it falls back to clearing the bitmap.
		if (ˮ͈ != 0) {
			setImageResource(ˮ͈);
		} else {
			setImageBitmap(null);
		}
		setEmptyViewVisibility(true);
	}
}
