/*
 * Builds, once in the constructor, the title and a TextView for a server-unreachable message. The
 * message is the error string followed by a link to the network error help URL, rendered from
 * HTML.
 */
package app.ads;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;

public class ServerUnreachableView {
    private String title;
    private TextView textView;
    public ServerUnreachableView(Context context) {
        title = PingerApplication.getInstance().getString(AppResources2.Strings.title_server_unreachable);
        String errorText = PingerApplication.getInstance().getString(AppResources2.Strings.error_server_unreachable);
        // Below API 14 the error text is wrapped in white and given a trailing period; otherwise
        // it keeps the default color. The link gets the same color in both cases.
        String htmlString =
                (android.os.Build.VERSION.SDK_INT < 14 ?
                        "<font color = \"#FFFFFF\"> "  + errorText + ".</font> <font color = \"#6164CE\"> " +
                                "<a href=\"" + AppUtils.getNetworkErrorHelpUrl() + "\"" + "> " + AppUtils.getNetworkErrorHelpUrl() + "</a></font>"
                        :
                        errorText + "<font color = \"#6164CE\"> " +
                                "<a href=\"" + AppUtils.getNetworkErrorHelpUrl() + "\"" + "> " + AppUtils.getNetworkErrorHelpUrl() + "</a> </font> ");

        textView = new TextView(context);
        // Padding is in pixels, text size in scaled pixels.
        textView.setPadding(35, 10, 5, 25);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        Spanned styledString =
                Build.VERSION.SDK_INT < 14 ? Html.fromHtml(htmlString) :
                        Html.fromHtml(htmlString);

        textView.setText(styledString);
        // Without a LinkMovementMethod the anchor would render but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    public String getTitle() { return title; }
    public TextView getTextView() { return textView; }
}
