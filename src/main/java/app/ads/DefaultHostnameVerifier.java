/*
 * Provides one shared HostnameVerifier that hands each check to whatever verifier
 * HttpsURLConnection currently has as its default.
 */
package app.ads;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Singleton hostname verifier that applies the platform's default hostname checks
 *
 */
class DefaultHostnameVerifier implements HostnameVerifier
{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DefaultHostnameVerifier instance;

    public static DefaultHostnameVerifier getInstance()
    {
        if (instance == null)
        {
            instance = new DefaultHostnameVerifier();
        }
        return instance;
    }

    public boolean verify(String s, SSLSession sslSession)
    {
        // The default is looked up on every call, so a later change to it takes effect here.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
