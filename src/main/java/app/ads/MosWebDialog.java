/*
 * Shows a stored HTML message in a dialog, choosing the stored entry by whether the service
 * handler has a session. The constructor reads and clears that entry. If the entry has displays
 * left, or an unlimited count of -1, it saves back a decremented finite count, loads the HTML and
 * sizes the container. Finishing the page load calls show, which does nothing while the owner
 * activity is finishing. Link taps become dispatched messages, external or in-app intents, or
 * ordinary web view loads.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;

/**
 * Dialog that shows a stored HTML message in a web view and handles its links.
 */
public class MosWebDialog extends Dialog {
    private WebView webView;
    private Activity activity;

    public MosWebDialog(Activity owner) {
        super(owner, R.style.DialogSlideAnim);
        activity = owner;
        String statusSection;
        if (AbstractServiceHandler.getInstance().hasSession()) {
            statusSection = "normal";
        } else {
            statusSection = "no_registration";
        }
        HtmlAd mos = MosStore.getInstance().loadStatus(statusSection);
        // The entry is cleared right after it is read, and it is saved back below only when a
        // positive count is decremented. An entry with -1 or no displays left therefore stays
        // cleared.
        MosStore.getInstance().saveStatus(null, statusSection);
        int innerDisplayCount = 0;
        if (mos != null) {
            innerDisplayCount = mos.getDisplayCount();
        }
        // Example: a count of 2 shows the message and saves 1, and a count of 1 shows it and saves
        // 0. A saved 0 is cleared without showing. -1 shows the message without being saved back.
        // If nothing qualifies, no content view is set and webView stays null.
        if (mos != null && (innerDisplayCount > 0 || innerDisplayCount == -1)) {
            if (innerDisplayCount > 0) {
                --innerDisplayCount;
                mos.setDisplayCount(innerDisplayCount);
                MosStore.getInstance().saveStatus(mos, statusSection);
            }
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.mos_dialog);
            webView = (WebView) findViewById(R.id.mos_webview);
            webView.setWebViewClient(new MosWebViewClient());
            // The base URL is the same prefix that shouldOverrideUrlLoading strips, so relative
            // links in the HTML resolve to that prefix plus an action name.
            webView.loadDataWithBaseURL("xyz://custom/", mos.getContentHtml(), "text/html", "utf8", null);
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.mos_webview_rl);
            // The entry's width and height are dp values, converted to pixels for the container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(mos.getWidth()), AppUtils.dpToPx(mos.getHeight()));
            rl.setLayoutParams(layoutParams);
            rl.invalidate();
        }
    }

    @Override
    public void show() {
        // ensureState runs just before the window is shown, and only when the owner activity is
        // not finishing.
        if (!activity.isFinishing()) {
            TextFreeService.getInstance().ensureState();
            super.show();
        }
    }

    class MosWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stripping the base prefix leaves just the action, such as exit, continue or goto:
            // followed by a URL.
            String val = url.replace("xyz://custom/", "");
            Uri uri = Uri.parse(val);
            Message msg = Message.obtain();
            // Only exit and continue set msg.what. A what still at zero after this chain means no
            // message is dispatched.
            if (val.equals("exit")) {
                msg.what = 2135;
            } else if (val.equals("continue")) {
                msg.what = 2136;
            } else if (val.startsWith("goto:")) {
                val = val.substring("goto:".length());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                getOwnerActivity().startActivityForResult(intent, 2134);
                dismiss();
            } else if (TFApplication.allowedSchemes.contains(uri.getScheme())) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(val));
                sendIntent.setPackage(getContext().getPackageName());
                getOwnerActivity().startActivityForResult(sendIntent, 2134);
                MosStore.getInstance().saveWithFlag(null, TextFreeService.getInstance().hasSession());
                dismiss();
            } else {
                // Returning false lets the web view load any other URL itself.
                return false;
            }
            if (msg.what != 0) {
                RequestService.getInstance().dispatch(msg);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The dialog is shown only once the HTML has finished loading, and show still checks
            // the owner activity.
            show();
        }

    }
}
