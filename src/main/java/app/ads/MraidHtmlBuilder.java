/*
 * Wraps ad markup in an HTML page that includes the MRAID script read from a raw resource at
 * construction. buildHtml picks the template by network: AiMatch uses the banner layout,
 * Inneractive adds a load script ahead of the MRAID script, and all others use the basic layout.
 */
package app.ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class MraidHtmlBuilder {

    private String mraidScript;

    private String templateBasic = "<html><head>" +
            "<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
            "<style>body { margin:0; padding:0; }</style>" +
            "<body>%s %s</body></head></html>"; // %s 1. Mraid script; %s 2. Ad

    private String templateBanner = "<html><head>" +
            "<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
            "<style>body { margin:0; padding:0; border:0;}</style>" +
            "%s %s<body></body></head></html>"; // %s 1. Mraid script; %s 2. Ad

    /**
     * On page load this passes getInneractiveClientId() and getInneractiveErrorString() to
     * window.Inneractive. It registers through addEventListener, then attachEvent, then
     * document.addEventListener, whichever is found first.
     */
    private String inneractiveScript = "<script type=\"text/javascript\">if(window.addEventListener)" +
            "{window.addEventListener(\"load\", load, false);}else if(window.attachEvent){window.attachEvent(\"onload\", load);} else{" +
            "document.addEventListener(\"load\", load, false);}function load() {window.Inneractive.setClientId(getInneractiveClientId());" +
            " window.Inneractive.setInneractiveErrorString(getInneractiveErrorString())};</script>";

    private String templateInneractive = "<html><head>" +
            "<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;'>" +
            "<style>body { margin:0; padding:0; }</style>" +
            "<body>%s %s %s</body></head></html>"; // %s 1. Inneractive Script; %s 2. Mraid Script; %s 3. Ad

    public MraidHtmlBuilder(Context context) {

        try {
            InputStream is = context.getResources().openRawResource(AppResources.XmlRes.mraid);
            // If reading fails, the trace is printed and mraidScript stays null, which
            // String.format writes as the text null.
            mraidScript = new String(AdUtils.readStream(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String buildHtml(String ad, AdNetwork network) {
        AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.LREC}, "Mraid inject");
        String html;

        // The checks run in order; any network that is neither AiMatch nor Inneractive, including
        // null, falls to the basic template.
        if (network instanceof AiMatchAdNetwork) {
            html = String.format(templateBanner, mraidScript, ad);
        } else if (network instanceof InneractiveAdNetwork){
            // Arguments follow the template's placeholder order: Inneractive script, MRAID script,
            // then the ad.
            html = String.format(templateInneractive, inneractiveScript , mraidScript, ad);
        } else {
            html = String.format(templateBasic, mraidScript, ad);
        }

        return html;
    }
}
