/*
 * Shows a full-screen ad in a web view that FullScreenAdManager hands over. For MRAID ads it also
 * wires a close button and listens on RequestService for message codes that close the screen, open
 * a clicked URL or update window visibility. onCreate takes over the web view, handleMessage2
 * reacts to the registered codes, and onDestroy tells the page it is hidden, destroys the web view
 * and unregisters the handler.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.ads.ActivityFinisher;
import app.ads.AdUtils;
import app.ads.AppResources;
import app.ads.FullScreenAdManager;
import app.ads.ItemConfig;
import app.ads.MessageHandler;
import app.ads.MraidBridge;
import app.ads.MraidBridge2;
import app.ads.Request2;
import app.ads.RequestService;
import app.ads.VisibilityUpdater;
import app.ads.WindowFlags;

public class FullScreenAdActivity extends Activity implements View.OnClickListener, MessageHandler {
    private boolean isMraid;
    private ImageButton closeButton;
    private RelativeLayout container;
    private WebView webView;

    /**
     * Static accessor for the close button, which stays null unless the intent had is_mraid set to
     * true.
     */
    public static ImageButton getCloseButton(FullScreenAdActivity activity) {
        return activity.closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutRes.full_screen);
        isMraid = getIntent().getBooleanExtra("is_mraid", false);

        container = (RelativeLayout) findViewById(AppResources.IdRes.webview_container);

        // Clearing the manager's reference after adding the view leaves this activity as its only
        // holder, and onDestroy destroys it.
        webView = FullScreenAdManager.getInstance().getWebView();
        if (webView == null) {
            // With no prepared web view there is nothing to show, so the activity closes at once.
            finish();
        } else {
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(webView);
            FullScreenAdManager.getInstance().setWebView(null);
        }
        // Only MRAID ads get a close-button listener and the message subscriptions.
        if (isMraid) {
            closeButton = (ImageButton) findViewById(AppResources.IdRes.close_button);
            closeButton.setOnClickListener(this);

            registerMessageHandlers();
        }
    }

    private void registerMessageHandlers() {
        RequestService.getInstance().addListener(2045, this, 0);
        RequestService.getInstance().addListener(2037, this, 0);
        RequestService.getInstance().addListener(2063, this, 0);
        RequestService.getInstance().addListener(2059, this, 0);
        RequestService.getInstance().addListener(2060, this, 0);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void handleMessage2(Request2 request, Message message) {
        switch (message.what) {
            case 2037:
            case 2059:
            case 2060:
                // Codes 2037, 2059 and 2060 all close the ad, and the finish is posted to the UI
                // thread whatever thread delivers the message.
                runOnUiThread(new ActivityFinisher(this));
                break;
            case 2045:
                // For 2045 the message carries a Pair whose second element is the clicked
                // ItemConfig. Its label is opened as a URL, and an empty label is ignored.
                Pair clickData = (Pair) message.obj;
                ItemConfig item = (ItemConfig) clickData.second;
                if (!TextUtils.isEmpty(item.getLabel())) {
                    AdUtils.openUrl(this, item.getLabel());
                }
                break;
            case 2063:
                WindowFlags flags = (WindowFlags) message.obj;
                runOnUiThread(new VisibilityUpdater(this, flags));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMraid) {
            // The hidden state is pushed into the page before the next line destroys the web view,
            // because afterwards no page is left to receive it.
            MraidBridge2.getInstance().injectCallbacks(webView, "stateChange", "hidden");
        }
        AdUtils.destroyWebView(webView);
        RequestService.getInstance().removeListener(this);
    }
}
