/*
 * Implements HttpConnection2 on Apache HttpClient: open builds an HttpGet or HttpPost from the
 * path and picks a client, the header, body and timeout methods then adjust that request or
 * client, and execute sends it and keeps the response. The request, client and response fields are
 * the state shared between calls, so open must come first and getResponseHeaders only works after
 * execute. For https without trustAll, the client gets a connection manager whose https scheme
 * uses TlsSocketFactory2 on port 443 and plain sockets on port 80; otherwise a default client is
 * used. Response bodies are read through ApacheResponse, wrapped in a ConnectionResult.
 */
package app.ads;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpConnection2 implements HttpConnection2
{
    private HttpUriRequest request;
    private HttpClient client;
    private HttpResponse response;

    @Override
    public void open(String path, String method, boolean trustAll)
    {
        // Method names are compared case-sensitively, so "post" or "PUT" reach the exception; only
        // a POST request can later take a body.
        if (method.equals("POST"))
        {
            request = new HttpPost(path);
        }
        else if (method.equals("GET"))
        {
            request = new HttpGet(path);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled request method: " + method);
        }

        // The scheme comes from the URI the request constructor parsed; a URI without a scheme
        // gives null here, and equals then throws NullPointerException.
        boolean httpsRequest = request.getURI().getScheme().equals("https");
        if (!httpsRequest || trustAll)
        {
            client = new DefaultHttpClient();
        }
        else
        {
            // Parameters shared by the connection manager and the client: HTTP/1.1 with utf-8 as
            // the content charset.
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "utf-8");
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("https", TlsSocketFactory2.getInstance(), 443));
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // A thread-safe manager built on this registry, so https connections open through
            // TlsSocketFactory2.
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(manager, params);
        }
    }

    @Override
    public URL getUrl()
    {
        try
        {
            return request.getURI().toURL();
        }
        catch (Throwable t)
        {
            // toURL can throw checked exceptions such as MalformedURLException; rethrow passes the
            // original throwable up unwrapped even though getUrl declares none.
            throw rethrow(t);
        }
    }

    @Override
    public Set<String> getHeaderNames()
    {
        Header[] apacheHeaders = request.getAllHeaders();
        // A set, so a name added twice is listed once.
        Set<String> names = new HashSet<String>();
        for (Header header : apacheHeaders)
        {
            names.add(header.getName());
        }
        return names;
    }

    @Override
    public String[] getHeaderValues(String name)
    {
        // Values come back in the order the headers were added; an unknown name gives an empty
        // array.
        Header[] apacheHeaders = request.getHeaders(name);
        String[] values = new String[apacheHeaders.length];
        for (int i = 0; i < apacheHeaders.length; i++)
        {
            values[i] = apacheHeaders[i].getValue();
        }
        return values;
    }

    @Override
    public void addHeader(String name, String value)
    {
        BasicHeader header = new BasicHeader(name, value);
        request.addHeader(header);
    }

    @Override
    public void setBody(byte[] content)
    {
        // Precondition: open was called with "POST"; a GET request makes this cast throw
        // ClassCastException. The new entity replaces any earlier body.
        HttpPost post = (HttpPost) request;
        post.setEntity(new ByteArrayEntity(content));
    }

    @Override
    public void setBody(InputStream bodyStream, long length)
    {
        HttpPost post = (HttpPost) request;
        // The length is handed to the entity as the content length; the stream itself is read when
        // execute sends the request.
        post.setEntity(new InputStreamEntity(bodyStream, length));
    }

    @Override
    public void setConnectTimeout(int timeoutMillis)
    {
        // Timeouts are written into the client's parameters, so open must run first; they apply to
        // later execute calls.
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
    }

    @Override
    public void setReadTimeout(int timeoutMillis)
    {
        HttpParams params = client.getParams();
        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
    }

    @Override
    public ConnectionResult execute() throws IOException
    {
        // The response is kept for getResponseHeaders; its body stays unread until the
        // ContentSource stream is asked for.
        response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        ApacheResponse responseRef = new ApacheResponse(response);
        return new ConnectionResult(statusCode, responseRef);
    }

    @Override
    public Map<String, List<String>> getResponseHeaders()
    {
        Map<String, List<String>> headers = new HashMap<String, List<String>>();
        // Repeated names are grouped in arrival order, e.g. two Set-Cookie headers give one key
        // whose list holds both values.
        for (Header header : response.getAllHeaders())
        {
            if (!headers.containsKey(header.getName()))
            {
                headers.put(header.getName(), new ArrayList<String>());
            }
            headers.get(header.getName()).add(header.getValue());
        }
        return headers;
    }

    /**
     * Declared to return RuntimeException so callers can write throw rethrow(t); rethrow0 throws
     * first, so the return is never reached.
     */
    private static RuntimeException rethrow(Throwable t) {
        ApacheHttpConnection2.<RuntimeException>rethrow0(t);
        return null;
    }

    /**
     * T is inferred as RuntimeException and the cast is erased, so a checked throwable passes the
     * compiler's checks and is thrown as is.
     */
    private static <T extends Throwable> void rethrow0(Throwable t) throws T {
        throw (T)t;
    }

    public static class ApacheResponse implements ContentSource
    {
        private HttpResponse response;

        public ApacheResponse(HttpResponse response)
        {
            this.response = response;
        }

        @Override
        public InputStream getStream() throws IOException
        {
            // Each call asks the response entity for its content stream.
            return response.getEntity().getContent();
        }
    }
}
