/*
 * Builds a TLS socket factory whose trust manager checks server chains against the platform's
 * default trust store; the factory is created once and shared through a static field.
 * checkServerTrusted forwards each check to the first X509TrustManager that a default
 * TrustManagerFactory supplies, and UrlHttpConnection installs the factory on https connections.
 */
package app.ads;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks server certificates against the platform's default trust store
 *
 */
class DefaultTrustManager implements X509TrustManager
{
    private static SSLSocketFactory socketFactory;

    public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
    {
        //all certs are trusted
    }

    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
    {
        // delegate to the default X509 trust manager
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    ((X509TrustManager) manager).checkServerTrusted(x509Certificates, s);
                    // Only the first X509 manager is consulted; if it rejects the chain, its
                    // CertificateException propagates to the handshake.
                    return;
                }
            }
        }
        catch (NoSuchAlgorithmException | KeyStoreException e)
        {
            // Factory setup failures are reported as certificate failures, so the handshake aborts
            // instead of continuing.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }

    public static SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
    {
        if (socketFactory == null)
        {
            // An empty key manager array means no client certificate is offered; the SecureRandom
            // seeds the context.
            TrustManager[] trustManagers = new TrustManager[] {new DefaultTrustManager()};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(new KeyManager[0], trustManagers, new java.security.SecureRandom());
            // Cached after the first successful call; later calls return the same factory.
            socketFactory = sc.getSocketFactory();
        }
        return socketFactory;
    }
}
