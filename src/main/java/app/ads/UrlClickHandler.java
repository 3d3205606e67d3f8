/*
 * Shared link-tap handler for TextViews that opens URLs whose scheme is in the application's
 * allowed list inside the application itself and passes all others to the parent class.
 * Missing-activity errors are logged rather than thrown, both for in-app links and for anything
 * the parent's touch handling starts.
 */
package app.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galvidex.sideline.app.TFApplication;

import java.util.logging.Level;

public class UrlClickHandler extends SpanNavigationMethod {

    private static UrlClickHandler instance;

    protected UrlClickHandler() {
    }

    public static synchronized UrlClickHandler getInstance() {
        if (instance == null) {
            instance = new UrlClickHandler();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            FileLogger.getInstance().logException(Level.SEVERE, e);
            // Reports the touch as handled even though opening the link failed.
            return true;
        }
    }

    @Override
    protected void onUrlTap(final URLSpan span, TextView widget) {
        String url = span.getURL();
        Uri uri = Uri.parse(url);
        // If the url uses one of the allowed schemes, open it directly within this application
        if (TFApplication.allowedSchemes.contains(uri.getScheme())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Restrict the intent to this application's package
            intent.setPackage(TFApplication.getInstance().getPackageName());
            try {
                widget.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                FileLogger.getInstance().logException(Level.SEVERE, e);
            }
        } else {
            super.onUrlTap(span, widget);
        }
    }

}
