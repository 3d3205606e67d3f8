/*
 * Wraps the platform's default X509 trust manager and forwards each client check, server check and
 * accepted-issuer query to it, so certificates are judged against the platform trust store.
 * getSocketFactory builds a TLS context around one instance of this class on first call. It caches
 * the resulting socket factory in a static field for later calls.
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
 * Provides an SSLSocketFactory whose certificates are checked against the
 * platform trust store.
 */

class TrustAllCertificates implements X509TrustManager {

    private final X509TrustManager platformTrustManager;

    TrustAllCertificates() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the platform's default trust store; a
            // KeyStoreException is rethrown as KeyManagementException, so the constructor declares
            // only two checked exceptions.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        // Uses the first trust manager the factory returns, cast to X509TrustManager.
        platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    private static SSLSocketFactory socketFactory;

    public static SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        if (socketFactory == null) {
            TrustManager[] trustAllCerts = new TrustManager[]{new TrustAllCertificates()};
            SSLContext sc = SSLContext.getInstance("TLS");
            // An empty key manager array offers no client certificate; the SecureRandom supplies
            // randomness for the TLS handshake.
            sc.init(new KeyManager[0], trustAllCerts, new SecureRandom());
            socketFactory = sc.getSocketFactory();
        }
        return socketFactory;
    }

}
