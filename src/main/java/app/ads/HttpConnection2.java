/*
 * Defines the HTTP connection contract that ApacheHttpConnection2 and UrlHttpConnection implement:
 * open with a path, method and trustAll flag, then add headers, body and timeouts, then execute
 * for a ConnectionResult that holds the status code and a body opened on demand.
 */
package app.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface HttpConnection2
{
    /**
     * In ApacheHttpConnection2 and UrlHttpConnection, trustAll true skips this package's TLS
     * socket factory and hostname verifier and leaves the library defaults in place.
     */
    void open(String path, String method, boolean trustAll) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    URL getUrl();

    Set<String> getHeaderNames();

    String[] getHeaderValues(String name);

    void addHeader(String name, String value);

    void setBody(byte[] content) throws IOException;

    void setBody(InputStream bodyStream, long length) throws IOException;

    ConnectionResult execute() throws IOException;

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    /**
     * The headers of the response that execute received.
     */
    Map<String, List<String>> getResponseHeaders();

    /**
     * Pairs a status code with a ContentSource; openStream asks the source again on each call
     * rather than caching a stream.
     */
    class ConnectionResult
    {
        private int statusCode;
        private ContentSource body;

        public ConnectionResult(int statusCode, ContentSource body)
        {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode()
        {
            return statusCode;
        }

        public InputStream openStream() throws IOException
        {
            return body.getStream();
        }
    }

    interface ContentSource
    {
        InputStream getStream() throws IOException;
    }
}
