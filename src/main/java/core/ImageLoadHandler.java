package core;

import com.galvidex.sideline.volley.PingerNetworkImageView;

/**
 * Puts the result of one ImageLoader request into its PingerNetworkImageView: the default image
 * while loading, the bitmap when it arrives, the error image when it fails.
 */
public class ImageLoadHandler {

    private final PingerNetworkImageView view;
    private final boolean isInLayoutPass;

    public ImageLoadHandler(PingerNetworkImageView view, boolean isInLayoutPass) {
        this.view = view;
        this.isInLayoutPass = isInLayoutPass;
    }

    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
        // Setting an image inside a layout pass would request another layout, so an answer that
        // comes at once during one is set from a posted task instead.
        if (isImmediate && isInLayoutPass) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response, false);
                }
            });
            return;
        }

        if (response.getBitmap() != null) {
            view.setImageBitmap(response.getBitmap());
            view.setEmptyViewVisibility(false);
            PingerNetworkImageView.showProgress(view, false);
            PingerNetworkImageView.dispatchLoadFinished(view, true);
        } else {
            int defaultImage = PingerNetworkImageView.getDefaultImageResource(view);
            if (defaultImage != 0 && !view.isPreserveOldPictureWhileLoading()) {
                view.setImageResource(defaultImage);
            }
            PingerNetworkImageView.dispatchLoadStarted(view);
        }
    }

    public void onErrorResponse() {
        view.setErrorImageOrNull();
        PingerNetworkImageView.showProgress(view, false);
        // Dropping the failed request lets the next layout pass try the url again.
        view.clearRequestContainer();
        PingerNetworkImageView.dispatchLoadFinished(view, false);
    }
}
