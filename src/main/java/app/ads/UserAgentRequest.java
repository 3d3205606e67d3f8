/*
 * Sends a GET to a caller-given URL with the stored user agent as the User-Agent header and
 * discards the response body. The read timeout is set to Integer.MAX_VALUE, and adType only
 * selects the log area.
 */
package app.ads;

import android.os.Message;

import com.galvidex.adlib.ui.AdView;

import java.io.InputStream;

public class UserAgentRequest extends BaseRequest {
    private String url;
    private AdView.AdType adType;

    public UserAgentRequest(String url, AdView.AdType adType) {
        super(2077);
        this.url = url;
        this.adType = adType;
        setReadTimeout(Integer.MAX_VALUE);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    public void configure(HttpConnection2 httpCon) throws Throwable {
        super.configure(httpCon);
        // The header value comes from AdPreferences, not from the constructor arguments.
        final String ua = AdPreferences.getInstance().getUserAgent();
        Assertions.checkArgument(BuildFlags.DEBUG && ua != null, "User Agent is null");
        httpCon.addHeader("User-Agent", ua);
    }

    @Override
    protected void readResponse(InputStream ins, Message msg) {
        // Do nothing, we don't wanna response body
    }

    @Override
    protected AppLogger.LogArea getLogTag() {
        return AppLogger.toLogArea(adType);
    }
}
