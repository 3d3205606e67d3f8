/*
 * Sends MRAID state and callbacks into a WebView by loading javascript: URLs that call functions
 * on the page's pingerMraid object. Numbers and booleans are formatted straight into the call.
 * String arguments go through joinArgs, which quotes and escapes each one. One shared instance is
 * created lazily on the first getInstance call.
 */
package app.ads;

import android.webkit.WebView;

public class MraidBridge2 {

    private static MraidBridge2 instance;

    public static MraidBridge2 getInstance() {
        if (instance == null) {
            instance = new MraidBridge2();
        }

        return instance;
    }

    public void injectCallbacks(WebView webView, String... provided) {
        // String arguments become a quoted list, e.g. ("a", "b") gives treatSDKCallbacks('a','b');
        // with no arguments the call has empty parentheses.
        String call = String.format("javascript:pingerMraid.treatSDKCallbacks(%s)", joinArgs(provided));
        webView.loadUrl(call);
    }

    public void setViewId(WebView webView, String... provided) {
        String call = String.format("javascript:pingerMraid.setViewId(%s)", joinArgs(provided));
        webView.loadUrl(call);
    }

    public void setSupportsSms(WebView webView, boolean isSupported) {
        // %b writes true or false, e.g. setSupportsSMS(true).
        String call = String.format("javascript:pingerMraid.setSupportsSMS(%b)", isSupported);
        webView.loadUrl(call);
    }

    public void setSupportsCalendar(WebView webView, boolean isSupported) {
        String call = String.format("javascript:pingerMraid.setSupportsCalendar(%b)", isSupported);
        webView.loadUrl(call);
    }

    public void setSupportsTel(WebView webView, boolean isSupported) {
        String call = String.format("javascript:pingerMraid.setSupportsTel(%b)", isSupported);
        webView.loadUrl(call);
    }

    public void setDefaultPosition(WebView webView, int x, int y, int width, int height) {
        // e.g. (0, 50, 320, 480) gives setDefaultPosition(0, 50, 320, 480).
        String call = String.format("javascript:pingerMraid.setDefaultPosition(%d, %d, %d, %d)", x, y, width, height);
        webView.loadUrl(call);
    }

    public void setCurrentPosition(WebView webView, int x, int y, int width, int height) {
        String call = String.format("javascript:pingerMraid.setCurrentPosition(%d, %d, %d, %d)", x, y, width, height);
        webView.loadUrl(call);
    }

    public void setScreenSize(WebView webView, int width, int height) {
        String call = String.format("javascript:pingerMraid.setScreenSize(%d, %d)", width, height);
        webView.loadUrl(call);
    }

    public void setMaxSize(WebView webView, int width, int height) {
        String call = String.format("javascript:pingerMraid.setMaxSize(%d, %d)", width, height);
        webView.loadUrl(call);
    }

    public void sendMraidProperties(WebView webView) {
        String call = "javascript:pingerMraid.sendMraidProperties()";
        webView.loadUrl(call);
    }

    /**
     * Returns the arguments as comma-separated single-quoted JavaScript strings, or an empty
     * string for null or empty input; in that case the log line shows null.
     */
    private String joinArgs(String[] provided) {
        StringBuffer args = null;
        if (provided != null && provided.length > 0) {
            args = new StringBuffer("'" + escapeJs(provided[0]) + "'");
            for (int i = 1; i < provided.length; i++) {
                args.append(",'").append(escapeJs(provided[i])).append("'");
            }
        }
        AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.LREC, AppLogger.LogArea.BANNER}, "Dispatch Message to MRaid: " + args);
        return args == null ? "" : args.toString();
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order the backslash
        // added before a quote would be doubled too, turning it's into it\\'s and ending the
        // string early. A null value becomes the text null.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
