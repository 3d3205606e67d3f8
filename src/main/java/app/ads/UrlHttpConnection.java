/*
 * Implements HttpConnection2 on java.net.HttpURLConnection. open creates the connection and, for
 * https without trustAll, installs DefaultTrustManager's shared socket factory and
 * DefaultHostnameVerifier. Headers go both onto the connection and into a local map that
 * getHeaderNames and getHeaderValues read. setBody writes the body at once, execute reads the
 * status code, which sends the request if it has not gone yet, and the body is read later through
 * UrlConnectionResponse.
 */
package app.ads;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class UrlHttpConnection implements HttpConnection2
{
    private HttpURLConnection connection;
    /**
     * One value per name: a second addHeader with the same name replaces the entry here, while the
     * connection still receives both.
     */
    private Map<String, String> headers;

    @Override
    public void open(String path, String method, boolean trustAll) throws IOException, KeyManagementException, NoSuchAlgorithmException
    {
        URL url = new URL(path);
        // The cast expects an http or https URL; a scheme such as file yields another connection
        // type and a ClassCastException.
        connection = (HttpURLConnection) url.openConnection();
        headers = new HashMap<String, String>();

        boolean httpsRequest = connection instanceof HttpsURLConnection;
        // For https without trustAll, the connection gets DefaultTrustManager's shared socket
        // factory, which checks against the default trust store, and a verifier that defers to the
        // platform default. With trustAll set, the connection keeps its defaults.
        if (httpsRequest && !trustAll)
        {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            SSLSocketFactory socketFactory = DefaultTrustManager.getSocketFactory();
            httpsConnection.setSSLSocketFactory(socketFactory);
            httpsConnection.setHostnameVerifier(DefaultHostnameVerifier.getInstance());
        }
        // setRequestMethod throws ProtocolException for a method HttpURLConnection does not
        // support.
        connection.setRequestMethod(method);
    }

    @Override
    public URL getUrl()
    {
        return connection.getURL();
    }

    @Override
    public Set<String> getHeaderNames()
    {
        return headers.keySet();
    }

    @Override
    public String[] getHeaderValues(String name)
    {
        // Always a one-element array; for a name never added that element is null.
        return new String[] { headers.get(name) };
    }

    @Override
    public void addHeader(String name, String value)
    {
        headers.put(name, value);
        connection.addRequestProperty(name, value);
    }

    @Override
    public void setBody(byte[] content) throws IOException
    {
        // getOutputStream connects, so every addHeader must come before setBody;
        // addRequestProperty after connecting throws IllegalStateException.
        connection.setDoOutput(true);
        OutputStream output = connection.getOutputStream();
        output.write(content);
    }

    @Override
    public void setBody(InputStream bodyStream, long length) throws IOException
    {
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        IoUtils.copyStream(bodyStream, outputStream);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders()
    {
        return connection.getHeaderFields();
    }

    @Override
    public ConnectionResult execute() throws IOException
    {
        // getResponseCode sends the request and waits for the status line if that has not happened
        // yet.
        int statusCode = connection.getResponseCode();
        UrlConnectionResponse bodyReference = new UrlConnectionResponse(connection);
        return new ConnectionResult(statusCode, bodyReference);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis)
    {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setReadTimeout(int timeoutMillis)
    {
        connection.setReadTimeout(timeoutMillis);
    }

    public static class UrlConnectionResponse implements ContentSource
    {
        private HttpURLConnection connection;

        public UrlConnectionResponse(HttpURLConnection connection)
        {
            this.connection = connection;
        }

        @Override
        public InputStream getStream() throws IOException
        {
            // HttpURLConnection's getInputStream throws an IOException for status codes of 400 and
            // above.
            return connection.getInputStream();
        }
    }
}
