package app.ads;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Singleton hostname verifier that applies the platform's default hostname checks
 *
 */
class AllowAllHostnameVerifier2 implements HostnameVerifier
{
    private static AllowAllHostnameVerifier2 instance;

    /**
     * Lazy singleton without synchronisation. Concurrent first calls may each create an instance;
     * the class holds no state.
     */
    public static AllowAllHostnameVerifier2 getInstance()
    {
        if (instance == null)
        {
            instance = new AllowAllHostnameVerifier2();
        }
        return instance;
    }

    public boolean verify(String s, SSLSession sslSession)
    {
        // The default verifier is looked up on every call, so a later change to the default takes
        // effect.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
