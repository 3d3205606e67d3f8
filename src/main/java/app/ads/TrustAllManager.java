/*
 * X509TrustManager that forwards every client check, server check and issuer query to the
 * platform's default X509 trust manager, looked up once per instance. A rejected chain surfaces as
 * the original CertificateException, thrown unchecked through rethrow.
 */
package app.ads;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager
{
    /**
     * Set when the object is built; if the lookup fails, construction throws
     * IllegalStateException.
     */
    private final X509TrustManager platformManager = defaultTrustManager();
    
    @Override
    public void checkClientTrusted(final X509Certificate[] array, final String s) {
        try {
            this.platformManager.checkClientTrusted(array, s);
        }
        catch (CertificateException e) {
            // The RuntimeException type argument removes the need to declare the exception, but at
            // run time the CertificateException itself is thrown.
            throw TrustAllManager.<RuntimeException>rethrow(e);
        }
    }
    
    @Override
    public void checkServerTrusted(final X509Certificate[] array, final String s) {
        try {
            this.platformManager.checkServerTrusted(array, s);
        }
        catch (CertificateException e) {
            throw TrustAllManager.<RuntimeException>rethrow(e);
        }
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.platformManager.getAcceptedIssuers();
    }
    
    // Returns the platform's default X509 trust manager.
    private static X509TrustManager defaultTrustManager() {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // The first X509 trust manager found is returned; if there is none, the exception
            // below is thrown.
            for (final TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
