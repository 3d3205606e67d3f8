/*
 * Base for HTTP ad requests sent as GET to the url a subclass sets, with the stored User-Agent
 * added in configure. readResponse reads the body, strips HTML comments and trims it, and fails as
 * no-fill when nothing remains or the body carries the unfilled marker. Otherwise the body goes to
 * handleBody, which by default wraps it in an AdResponse on the message. Errors become an
 * ErrorResponse on the message, and subclasses supply the targeting setters and the no-fill text.
 */
package app.ads;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

import java.io.IOException;
import java.io.InputStream;

public abstract class AdRequest4 extends BaseRequest {

    private AdNetwork adType;

    public void setListener(AdView.AdType listener) {
        this.listener = listener;
    }

    private AdView.AdType listener;

    protected String url;

    /**
     * Carries the failure cause back to the message receiver in place of an ad response.
     */
    public class ErrorResponse extends Request2.RequestRef {
        private Throwable error;

        public ErrorResponse(Throwable error) {
            this.error = error;
        }

        public Throwable getError() {
            return error;
        }
    }

    public AdRequest4(int what) {
        super(what);
    }

    @Override
    protected void handleError(Throwable cause, Message msg) {
        super.handleError(cause, msg);
        // Runs after the base handling, so msg.obj ends up holding this ErrorResponse whatever the
        // base set.
        msg.obj = new ErrorResponse(cause);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    protected boolean shouldLogBody() {
        return true;
    }

    protected abstract String getNoFillMessage();

    @Override
    protected String getMethod() {
        return "GET";
    }

    public boolean isValid() {
        return true;
    }

    /**
     * The ad's request URL, kept with the ad in the ad history.
     */
    public String getRequestId() {
        return getFullUrl();
    }

    @Override
    protected AppLogger.LogArea getLogTag() {
        return AppLogger.toLogArea(listener);
    }

    @Override
    public void configure(HttpConnection2 connection) throws Throwable {
        super.configure(connection);

        // The user agent comes from the shared AdPreferences instance, not from this request.
        String ua = AdPreferences.getInstance().getUserAgent();
        Assertions.assertTrue(BuildFlags.DEBUG && ua != null, "User Agent is null");

        connection.addHeader("User-Agent", ua);
    }

    @Override
    protected void readResponse(InputStream is, Message msg) throws RequestException {
        try {
            byte[] bytes = AdUtils.readStream(is);
            // (?s) lets the dot cross newlines so multi-line comments are removed too, and the
            // lazy .*? stops at the first closing marker, so "<!--a-->ad<!--b-->" becomes "ad"
            // rather than empty. The bytes are decoded with the platform default charset.
            String body = new String(bytes).replaceAll("(?s)<!--.*?-->", "").trim();
            if (shouldLogBody()) {
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Response Body: " + body);
            }
            if (TextUtils.isEmpty(body)) {
                throw new RequestException(getNoFillMessage());
            }
            // A body holding this marker counts as unfilled even when it has other content.
            if(body.contains("pinger_unfilled_ad")){
                AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Response Body contains pinger_unfilled_ad - failing ad");
                throw new RequestException(getNoFillMessage());
            }
            handleBody(body, msg);
        } catch (IOException e) {
            throw new RequestException(e);
        }
    }

    protected void handleBody(String body, Message msg) throws RequestException {
        msg.obj = new AdResponse(this, body);
    }

    public abstract void setAge(int age);

    public abstract void setGender(int gender);

    public abstract void setPostalCode(String value);

    /**
     * Passes straight to setPostalCode, so subclasses only implement that one.
     */
    public void setZip(String zip) {
        setPostalCode(zip);
    }

    public abstract void setLocation(Location location);


    public void setAdType(AdNetwork adType) {
        this.adType = adType;
    }

}
