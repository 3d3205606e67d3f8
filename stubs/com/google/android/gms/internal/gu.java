// Stand-in for the Google mobile ads internal ad web view, with the member names the code calls.
package com.google.android.gms.internal;

import android.content.Context;
import android.webkit.WebView;

import app.ads.UrlParameterAppender;

public class gu extends WebView {

    public static class Version {
        public String 櫯;
    }

    private final Version version = new Version();

    public gu(Context context) {
        super(context);
    }

    public UrlParameterAppender ć() {
        return null;
    }

    public Version ˮ͍() {
        return version;
    }
}
