/*
 * Adapts a TLS SSLSocketFactory, set up with no client keys and with SystemTrustManager's checks,
 * to HttpClient's plain and layered socket factory interfaces. connectSocket binds if asked,
 * connects using the params' timeouts and then checks that the certificate names the host.
 * createSocket with an existing socket layers TLS over it with the same host check. getInstance
 * builds the factory on first use and keeps it.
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
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory2 implements LayeredSocketFactory, SocketFactory {
    private SSLSocketFactory sslSocketFactory;

    private static SocketFactory instance;

    protected TlsSocketFactory2() {
        SSLContext context;
        try {
            TrustManager[] tms = new TrustManager[] {new SystemTrustManager()};
            context = SSLContext.getInstance("TLS");
            // An empty key manager array means no client certificate is offered.
            context.init(new KeyManager[0], tms, new SecureRandom());
        } catch (final Throwable t) {
            // rethrow never returns; throwing its result only tells the compiler the block ends,
            // and checked exceptions pass on without being declared.
            throw rethrow(t);
        }
        sslSocketFactory = context.getSocketFactory();
    }

    public static final SocketFactory getInstance() {
        if (instance == null) {
            instance = new TlsSocketFactory2();
        }
        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslSocketFactory.createSocket();
    }

    @Override
    public Socket connectSocket(final Socket socket, final String host, int port, final InetAddress local, int localPort, final HttpParams params) throws IOException {
        // Both timeouts come from the params; for Java sockets, 0 means waiting without limit.
        final int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        final int soTimeout = HttpConnectionParams.getSoTimeout(params);

        final InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A passed-in socket is reused and must be an SSLSocket, or the cast throws.
        final SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());
        // Binding happens only when a local address or a positive local port is given.
        if ((local != null) || (localPort > 0)) {
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa = new InetSocketAddress(local, localPort);
            sslSocket.bind(isa);
        }
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        // The certificate must name the host connected to, as in HttpClient's own SSLSocketFactory.
        org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);

        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Every socket from this factory is TLS, so it always reports secure.
        return true;
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException {
        // autoClose decides whether closing the TLS socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
        org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
