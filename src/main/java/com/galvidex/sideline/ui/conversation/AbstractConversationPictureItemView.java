/*
 * Base for picture rows: the constructor inflates the subclass layout and finds the timestamp,
 * image, progress bar and picture container, and setMediaObject configures the network image view
 * and hands it the picture URI. A ConversationPictureListener built from this row and the caller's
 * click listener is attached on each call. An optional ScrollHandler can be stored and read back
 * through the static getter.
 */
package com.galvidex.sideline.ui.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import app.ads.AddressNormalizer;
import app.ads.ConversationPictureListener;

/**
 * Represents a parent abstract ui component which consists of single picture file.
 *
 */
public abstract class AbstractConversationPictureItemView extends AbstractConversationItemAnimatedTimestamp {

    private PingerNetworkImageView pictureView;
    private ProgressBar progressBar;
    private RelativeLayout pictureLayout;

    /**
     * Returns null until setScrollHandler has been called.
     */
    public static ScrollHandler getScrollHandler(AbstractConversationPictureItemView view) {
        return view.scrollHandler;
    }

    public static RelativeLayout getPictureLayout(AbstractConversationPictureItemView view) {
        return view.pictureLayout;
    }

    public AbstractConversationPictureItemView(Context context) {
        this(context, null);
    }

    public AbstractConversationPictureItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from the constructor, so subclass overrides run before their own constructor bodies.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        timestampView = (TextView) findViewById(R.id.conversation_item_timestamp);
        pictureView = (PingerNetworkImageView) findViewById(R.id.iv_conversation_picture);
        progressBar = (ProgressBar) findViewById(R.id.pb_picture_loader);
        pictureLayout = (RelativeLayout) findViewById(R.id.rl_picture_layout);
    }

    public void setMediaObject(String pictureUri, String timestamp, OnClickListener onClickListener) {
        timestampView.setText(timestamp);
        // Remote URLs fall back to the network-unavailable image on error, anything else to the
        // media-not-supported image.
        if (AddressNormalizer.isRemoteUrl(pictureUri)) {
            pictureView.setErrorImageResId(R.drawable.icon_network_unavailable);
        } else {
            pictureView.setErrorImageResId(R.drawable.media_not_supported);
        }
        pictureView.setDefaultImageResId(R.drawable.background_media_placeholder);
        pictureView.setMaxSizePercentage(AddressNormalizer.MAX_WIDTH_PERCENTAGE, AddressNormalizer.MAX_HEIGHT_PERCENTAGE);
        pictureView.setProgressBar(progressBar);
        pictureView.setOnImageLoadListener(new ConversationPictureListener(this, onClickListener));
        // Placeholder, size limits, progress bar and listener are all set before the URL is handed
        // to the view.
        pictureView.setImageUrl(pictureUri);
        updateTimestampVisibility();
    }

    /**
     * The image and its container carry the same tag.
     */
    public void setPictureViewsTag(Integer tag) {
        pictureView.setTag(tag);
        pictureLayout.setTag(tag);
    }

    protected abstract int getLayoutResId();

    /**
     * This class only stores the handler; it never calls canScroll or onScroll itself.
     */
    public interface ScrollHandler {
        boolean canScroll();

        void onScroll();
    }

    private ScrollHandler scrollHandler;

    public void setScrollHandler(ScrollHandler scrollHandler) {
        this.scrollHandler = scrollHandler;
    }
}
