/*
 * Custom layout that shows one native ad in the inbox list: an icon, title, description, sponsor
 * label and action button. The constructor inflates the layout into itself and caches the child
 * views. The NativeAdHelper.NativeAdView setters then write ad data straight into those cached
 * views.
 */
package com.galvidex.sideline.adlib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import app.ads.AppUtils;
import app.ads.NativeAdHelper;

public class InboxNativeAdView extends RelativeLayout implements NativeAdHelper.NativeAdView {
    private LayoutInflater inflater;
    private PingerNetworkImageView icon;
    private TextView title;
    private TextView description;
    private TextView sponsorLabel;
    private Button actionButton;

    public InboxNativeAdView(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated views children of this RelativeLayout, so the
        // findViewById calls below can find them. findViews must run after inflation, or every
        // field stays null.
        inflater.inflate(R.layout.inbox_native_ad_view, this, true);
        findViews();
    }

    private void findViews()
    {
        icon = (PingerNetworkImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        sponsorLabel = (TextView) findViewById(R.id.sponsor_label);
        actionButton = (Button) findViewById(R.id.action_button);
    }

    @Override
    public void setImageUrl(String url) {
        icon.setImageUrl(url);
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setDescription(String text) {
        description.setText(text);
    }

    @Override
    public void setActionButtonVisibility(int visibility)
    {
        actionButton.setVisibility(visibility);
    }

    @Override
    public void setActionButtonText(String text) {
        actionButton.setText(text);
    }

    @Override
    public void setSponsorLabel(String text) {
        sponsorLabel.setText(text);
    }

    @Override
    public void setImageSize(int width, int height) {
        // Width and height arrive in dp and are converted to pixels before limiting the icon's
        // size.
        icon.setMaxSize(AppUtils.dpToPx(width), AppUtils.dpToPx(height));
    }

    @Override
    public void setDescriptionVisibility(int visibility) {
        description.setVisibility(visibility);
    }

    @Override
    public void setSponsorLabelVisibility(int visibility) {
        sponsorLabel.setVisibility(visibility);
    }
}
