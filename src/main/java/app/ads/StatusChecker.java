package app.ads;

import java.net.HttpURLConnection;

/**
 * Checks http response status code and generates exception if an error occured
 */
public class StatusChecker
{
    /**
     * Only 200 and 400 pass. 401 raises RequestException2, and every other code, other 2xx
     * included, raises InvalidResponseException carrying the code.
     */
    public static void checkStatus(int statusCode) throws InvalidResponseException
    {
        switch (statusCode)
        {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_BAD_REQUEST:
                //a valid response, though not necessarily a valid result
                return;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                //authorization was rejected
                throw new RequestException2();
            default:
                throw new InvalidResponseException(statusCode);
        }
    }
}
