/*
 * Runs one HTTP exchange per request. openStream builds the URL with query parameters, opens the
 * connection, lets configure add headers and a body, applies timeouts and executes it. It then
 * checks the status code and returns the body stream, which execute hands to readResponse and
 * always closes. The map filled by setHeader and addParam is used here only as URL query
 * parameters.
 */
package app.ads;

import android.os.Message;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for HTTP requests
 */
public abstract class BaseRequest extends Request2 {

    public BaseRequest(int requestType) {
        super(requestType);
    }

    protected HttpConnection2 createConnection() {
        return new UrlHttpConnection();
    }

    /**
     * Created during field initialisation, so a subclass's createConnection override runs before
     * the subclass's own fields are set; DownloadRequest's override uses none of them.
     */
    protected HttpConnection2 connection = createConnection();

    public void configure(HttpConnection2 httpConnection) throws Throwable {
        // NoOp
    }

    protected abstract String getUrl();

    protected abstract String getMethod();

    protected abstract void readResponse(InputStream responseContent, Message message) throws RequestException;

    protected String appendParams(String url) {
        Map<String, String> params = getHeaders();
        String suffix = "";
        if (!params.isEmpty()) {
            boolean firstParam = !url.contains("?");
            for (String key : params.keySet()) {
                if (firstParam) {
                    suffix += "?";
                    firstParam = false;
                } else {
                    suffix += "&";
                }
                suffix += key + "=" + URLEncoder.encode(params.get(key));
            }
        }
        return url + suffix;
    }

    public String getFullUrl() {
        return appendParams(getUrl());
    }

    protected boolean isSecure() {
        return true;
    }

    protected InputStream openStream() throws Throwable {

        String url = getFullUrl();

        if (isLogging()) {
            AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Url: " + url);
        }

        connection.open(url, getMethod(), isSecure());

        // configure must run after open, because JsonRequest adds its headers and body to the
        // opened connection.
        configure(connection);

        connection.setConnectTimeout(getConnectTimeout());
        connection.setReadTimeout(getReadTimeout());

        if (logsHeaders()) {
            AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Header: ");
            for (String headerName : connection.getHeaderNames()) {
                for (String value : connection.getHeaderValues(headerName)) {
                    AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + "\t" + headerName + ":" + value);
                }
            }
        }

        HttpConnection2.ConnectionResult result = connection.execute();

        if (logsResponseCode()) {
            AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " Response Code: " + result.getStatusCode());
        }

        // The status is passed to AdUtils.checkResponseCode before the body stream is opened.
        AdUtils.checkResponseCode(result.getStatusCode());

        return result.openStream();
    }

    @Override
    protected void execute(Message message) throws Throwable {
        // setState throws RequestCancelledException once the request is cancelled, so each state
        // change is also a cancellation check.
        setState(Request2.STATE_EXECUTE_STARTED);
        InputStream inputStream = openStream();
        try {
            setState(Request2.STATE_PROCESS_STARTED);
            readResponse(inputStream, message);
        } finally {
            // Closes the stream even when readResponse or the cancellation check throws; if
            // openStream throws, there is no stream to close.
            inputStream.close();
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Both timeouts are in milliseconds, 15 seconds each; only the read timeout has a setter.
     */
    private int readTimeout = 15000;
    private int connectTimeout = 15000;

    public void setHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    /**
     * The name the request subclasses use for setHeader: a query parameter of the URL.
     */
    protected void addParam(String name, String value) {
        setHeader(name, value);
    }

    public String getHeader(String headerName) {
        return headers.get(headerName);
    }

    @Deprecated
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it alter the query string.
        return headers;
    }

    private Map<String, String> headers = new HashMap<String, String>();

    protected boolean usesSession() {
        return true;
    }

    public boolean logsHeaders() {
        return true;
    }

    public boolean isLogging() {
        return true;
    }

    public boolean logsResponseCode() {
        return true;
    }
}
