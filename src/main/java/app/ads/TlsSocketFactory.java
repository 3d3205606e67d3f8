/*
 * TLS socket factory for Apache HttpClient. The constructor builds an SSLContext with no key
 * managers and the default trust settings. connectSocket and the layered createSocket both check
 * the host name against the peer certificate before returning the socket. getInstance keeps one
 * instance in a static field, creating it when the field is null, and isSecure reports true for
 * every socket.
 */
package app.ads;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory
{
    /**
     * Shared instance, held as the SocketFactory interface.
     */
    private static SocketFactory instance;
    private SSLSocketFactory sslSocketFactory;
    
    protected TlsSocketFactory() {
        try {
            final SSLContext instance = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            instance.init(new KeyManager[0], null, new SecureRandom());
            this.sslSocketFactory = instance.getSocketFactory();
        }
        catch (Throwable t) {
            // Any failure, such as a missing TLS algorithm, leaves the constructor unchecked
            // through rethrow.
            throw rethrow(t);
        }
    }
    
    public static final SocketFactory getInstance() {
        if (TlsSocketFactory.instance == null) {
            TlsSocketFactory.instance = new TlsSocketFactory();
        }
        return TlsSocketFactory.instance;
    }
    
    @Override
    public Socket connectSocket(final Socket endpoint, final String s, final int port, final InetAddress inetAddress, int localPort, final HttpParams httpParams) throws IOException {
        // The connection timeout bounds connect below, and the socket timeout applies to later
        // reads.
        final int connectionTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
        final int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
        // The InetSocketAddress constructor resolves the host name here.
        final InetSocketAddress endpoint2 = new InetSocketAddress(s, port);
        SSLSocket socket;
        // A socket passed in must already be an SSLSocket, or the cast throws.
        if (endpoint != null) {
            socket = (SSLSocket)endpoint;
        }
        else {
            socket = (SSLSocket)this.createSocket();
        }
        // Binds only when a local address or a positive port is given; a negative port becomes 0,
        // letting the system pick one.
        if (inetAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }
            socket.bind(new InetSocketAddress(inetAddress, localPort));
        }
        socket.connect(endpoint2, connectionTimeout);
        socket.setSoTimeout(soTimeout);
        // The certificate must name the host connected to, as in HttpClient's own SSLSocketFactory.
        org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(s, socket);
        return socket;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; connectSocket binds and connects it.
        return this.sslSocketFactory.createSocket();
    }
    
    @Override
    public Socket createSocket(final Socket socket, final String s, final int n, final boolean b) throws IOException {
        // Layers TLS over an existing connected socket; the last argument says whether closing the
        // TLS socket also closes the underlying one.
        final SSLSocket sslSocket = (SSLSocket)this.sslSocketFactory.createSocket(socket, s, n, b);
        // Same host check as in connectSocket.
        org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(s, sslSocket);
        return sslSocket;
    }
    
    @Override
    public boolean isSecure(final Socket socket) {
        return true;
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; the return type
        // only lets callers write throw.
        throw (T)thrown;
    }
}
